/*
 * Renders gold-award chat messages in the conversation list. newView inflates the item layout once
 * and caches its child views in a GoldAwardViewHolder, which it stores as the view's tag. bindView
 * reuses that holder to style the bubble by message direction and to show the reward reason
 * converted to full-width characters by toFullWidth. The list summary is a fixed translated label,
 * and the click and long-click handlers do nothing.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Registers this provider for GoldAwardMessage content, with the portrait shown, bubbles aligned
 * to a side instead of centred, and a progress indicator.
 */
@ProviderTag(messageContent = GoldAwardMessage.class, showPortrait = true, centerInHorizontal = false, showProgress = true)
public class GoldAwardMessageProvider extends IContainerItemProvider.MessageProvider<GoldAwardMessage> {

	@Override
	public void bindView(View v, int position, GoldAwardMessage content,
			UIMessage data) {
		bindItemView(v, position, content, data);
	}

	@Override
	public Spannable getContentSummary(GoldAwardMessage data) {
		return buildSummary(data);
	}

	@Override
	public void onItemClick(View view, int position, GoldAwardMessage content,
			UIMessage message) {
		handleItemClick(view, position, content, message);
	}

	@Override
	public void onItemLongClick(View view, int position,
			GoldAwardMessage content, UIMessage message) {
		handleItemLongClick(view, position, content, message);

	}

	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.rong_gold_award_item_message, null);
		// The holder is built once per inflated view and stored as its tag; bindItemView depends
		// on that tag.
		GoldAwardViewHolder holder = new GoldAwardViewHolder();
		holder.rightArrowLayout = (RelativeLayout) view.findViewById(R.id.rong_gold_award_arrow_right_bottom_layout);
		holder.leftArrowLayout = (RelativeLayout) view.findViewById(R.id.rong_gold_award_arrow_left_bottom_layout);
		holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rong_gold_award_item_message_layout);
		holder.contentText = (TextView) view.findViewById(R.id.rong_gold_award_item_message_content);
		holder.pictureView = (ImageView) view.findViewById(R.id.rong_gold_award_item_message_img);
		view.setTag(holder);
		return view;
	}

	public void bindItemView(View view, int i, GoldAwardMessage content,
			UIMessage message) {

		// The view must come from newView so that its tag holds a GoldAwardViewHolder.
		GoldAwardViewHolder holder = (GoldAwardViewHolder) view.getTag();

		// Sent messages use the right-hand bubble and arrow, and every other direction uses the
		// left-hand ones. Both arrows are set on every bind because item views are reused.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_gold_award_right);
			holder.leftArrowLayout.setVisibility(View.GONE);
			holder.rightArrowLayout.setVisibility(View.VISIBLE);
		} else {
			holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_gold_award_left);
			holder.leftArrowLayout.setVisibility(View.VISIBLE);
			holder.rightArrowLayout.setVisibility(View.GONE);
		}
		
		// toFullWidth throws on a null reason, so it is only applied when a reason is present.
		String reason = content.getGoldRewardReson();
		String reward = reason != null ? toFullWidth(reason) : null;
		// A null or empty reason falls back to the translated congratulation text; toFullWidth
		// keeps an empty string empty, so checking after conversion still catches it.
		holder.contentText.setText((reward != null && !"".equals(reward)) ? reward :LanguageManager.translate("congratulationsOnYourSuccess"));

	}

	public Spannable buildSummary(GoldAwardMessage shareLocationMessage) {
		// The argument is ignored, so every gold-award message gets the same summary label.
		return new SpannableString(LanguageManager.translate("[goldReward]"));
	}

	/**
	 * Left empty, so tapping a gold-award item does nothing here.
	 */
	public void handleItemClick(View view, int position,
			GoldAwardMessage content, UIMessage message) {

	}

	public void handleItemLongClick(View view, int position,
			GoldAwardMessage content, UIMessage message) {
	}

	/**
	 * Holds the item's child views so that binding does not look them up again.
	 */
	class GoldAwardViewHolder {
		RelativeLayout bubbleLayout;
		TextView contentText;
		ImageView pictureView;
		RelativeLayout leftArrowLayout;
		RelativeLayout rightArrowLayout;
	}
	
	/**
	 * 半角转全角 
	 */
	public static String toFullWidth(String input) {
		// Works on a char array so that characters outside the handled range pass through
		// unchanged; for example, "Hi 5" becomes full-width H, i, an ideographic space and
		// full-width 5.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Space (0x20) is mapped separately to U+3000 because it lies outside the shifted
			// range.
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\177') {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}	

}
