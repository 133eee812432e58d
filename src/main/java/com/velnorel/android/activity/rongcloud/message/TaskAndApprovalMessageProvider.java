/*
 * Renders task and approval chat messages in the conversation and builds their one-line summaries.
 * newView inflates the custom-message layout, caches its views in a holder stored as the view's
 * tag, and saves the Context in a field. The bind step reads that holder and Context back, so
 * newView must have run before a view is bound. The message's isApproval string, compared with
 * "true" and "false", picks the label, the icon glyph and the icon background, while the message
 * direction picks the bubble and which bottom label is shown.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = TaskAndApprovalMessage.class,centerInHorizontal = false,showPortrait=true,showProgress=true)
public class TaskAndApprovalMessageProvider extends IContainerItemProvider.MessageProvider<TaskAndApprovalMessage> {
	/**
	 * Set by newView and read by the bind step for its colour lookups; it stays null until newView
	 * runs.
	 */
	private Context context;

	@Override
	public void bindView(View v,int position, TaskAndApprovalMessage content, UIMessage message) {
		bindTaskApprovalView(v, position, content, message);
	}

	@Override
	public Spannable getContentSummary(TaskAndApprovalMessage data) {
		return buildSummary(data);
	}

	@Override
	public void onItemClick(View view, int position, TaskAndApprovalMessage content, UIMessage message) {
		handleItemClick(view, position, content, message);
	}

	@Override
	public void onItemLongClick(View view, int position, TaskAndApprovalMessage content, UIMessage message) {
		handleItemLongClick(view, position, content, message);
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;

		// 加载自定义的消息样式的layout
		View view = LayoutInflater.from(context).inflate(R.layout.rong_event_approval_item_customize_message, null);
		TaskApprovalViewHolder holder = new TaskApprovalViewHolder();
		holder.leftBottomLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_left_bottom_layout);
		holder.rightBottomLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_right_bottom_layout);
		holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_lay);
		holder.contentText = (TextView) view.findViewById(R.id.rong_event_approval_message_content);
		holder.leftBottomText = (TextView) view.findViewById(R.id.rong_event_approval_message_left_bottom_content);
		holder.rightBottomText = (TextView) view.findViewById(R.id.rong_event_approval_message_right_bottom_content);
		holder.iconView = (GoogleIconTextView) view.findViewById(R.id.rong_event_approval_message_img);
		view.setTag(holder);
		return view;
	}

	public void bindTaskApprovalView(View v, int position, TaskAndApprovalMessage content, UIMessage message) {
		TaskApprovalViewHolder holder = (TaskApprovalViewHolder) v.getTag();
		
		// Outgoing messages get the right-side bubble, and only the right-bottom label is shown.
		// An isApproval value other than "true" or "false" leaves that label's text untouched.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
			holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
			holder.leftBottomLayout.setVisibility(View.GONE);
			holder.rightBottomLayout.setVisibility(View.VISIBLE);
				if("false".equals(content.getIsApproval())){
					holder.rightBottomText.setText(LanguageManager.translate("activityTypeTask"));
				}else if("true".equals(content.getIsApproval())){
					holder.rightBottomText.setText(LanguageManager.translate("approval"));
				}
		}else {
			holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_custom_bubble_left);
			holder.leftBottomLayout.setVisibility(View.VISIBLE);
			holder.rightBottomLayout.setVisibility(View.GONE);
				if("false".equals(content.getIsApproval())){
					holder.leftBottomText.setText(LanguageManager.translate("activityTypeTask"));
				}else if("true".equals(content.getIsApproval())){
					holder.leftBottomText.setText(LanguageManager.translate("approval"));
				}
		}

			// The icon depends only on isApproval: "false" sets glyph E916 on the shenpi colour,
			// "true" sets E85D on the renwu colour, and any other value, null included, changes
			// neither.
			if("false".equals(content.getIsApproval())){
				holder.iconView.setIconValue("E916");
				holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.shenpi));
			}else if("true".equals(content.getIsApproval())){
				holder.iconView.setIconValue("E85D");
				holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.renwu));
			}

		// getContent() must not be null here, since toFullWidth calls toCharArray on it.
		holder.contentText.setText(toFullWidth(content.getContent()));
	}



	/**
	 * Returns an empty summary when data or its content is null. Otherwise only the exact string
	 * "false" selects the start-task text, and "true", null or any other isApproval value falls
	 * through to the start-approval text.
	 */
	public Spannable buildSummary(TaskAndApprovalMessage data) {
		String content = "";
		if (data != null) {
			if (null != data.getContent()) { // 任务、审批
				if("false".equals(data.getIsApproval())){
					content = LanguageManager.translate("[startTask]");
				}else {
					content = LanguageManager.translate("[startApproval]");
				}
			}
		}
		return new SpannableString(content);
	}

	public void handleItemClick(View view, int position, TaskAndApprovalMessage content, UIMessage message) {
	}

	public void handleItemLongClick(View view, int position, TaskAndApprovalMessage content, UIMessage message) {

	}
	/**
	 * 将String全角化,解决中英文排版问题
	 */
	public static String toFullWidth(String pString) {
		// Works one UTF-16 char at a time and needs a non-null input. A space becomes 12288
		// (U+3000, the ideographic space), printable ASCII from 33 to 126 is shifted into the
		// full-width block, and every other char, such as a Chinese character or a line break,
		// passes through unchanged. For example, "a b" becomes U+FF41, U+3000, U+FF42.
		char[] result = pString.toCharArray();
		for (int i = 0; i < result.length; i++) {
			if (result[i] == ' ') {
				result[i] = (char) 12288;
			} else if (result[i] > 32 && result[i] < 127) {
				// Adding 65248 (0xFEE0) maps printable ASCII onto the full-width block, for
				// example 'a' (97) becomes 65345 (U+FF41). Control characters such as line breaks
				// and tabs are kept as they are.
				result[i] += 65248;
			}
		}
		return new String(result);
	}

	/**
	 * Caches the seven views looked up once in newView, so binding does not repeat findViewById.
	 */
	class TaskApprovalViewHolder {
		RelativeLayout leftBottomLayout;
		RelativeLayout rightBottomLayout;
		RelativeLayout bubbleLayout;
		TextView contentText;
		TextView leftBottomText;
		TextView rightBottomText;
		GoogleIconTextView iconView;
	}
}
