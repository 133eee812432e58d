/*
 * Lists vote options, and before the user has voted it lets them pick up to voteMultLimit options
 * and send them. Each row shows the option text, its count followed by the translated "ticket"
 * word, and a progress bar set from the percent. Taps on a row's check icon, and row taps when
 * this adapter is the list's item click listener, both go through checkItem, which edits the
 * shared ids list. onClick runs when this adapter is the click listener of a view whose tag holds
 * the activity id. It posts ids to "mobileFresh/vote" and, if the response is not an error,
 * notifies OnVoteSuccessListener.
 */
package com.velnorel.android.adapter.crm.fresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.model.crm.fresh.FreshVoteOptionEntity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 微鲜投票详情界面，投票项列表的适配器类
 */
public class FreshVoteListAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public interface OnVoteSuccessListener {
		/**
		 * 投票成功相关的事件
		 * 
		 * @param aticleId
		 *            当前文章Id
		 */
		void onVoteSuccess(String aticleId);
	}

	/**
	 * May be null; onClick checks it before calling.
	 */
	private OnVoteSuccessListener onVoteSuccessListener;

	private Context context;

	private List<FreshVoteOptionEntity> list;

	private LayoutInflater inflater;

	/**
	 * Largest number of entries ids may hold; forced to 1 in single-choice mode.
	 */
	private int voteMultLimit;

	/**
	 * Fixed at construction; when true, rows hide the check icon and onItemClick ignores taps.
	 */
	private boolean isVoted;

	/**
	 * Ids of the selected options in the order they were picked; read by getView for the icons and
	 * sent as JSON by onClick.
	 */
	private List<String> ids = new ArrayList<String>();

	public FreshVoteListAdapter(Context c, List<FreshVoteOptionEntity> list, String voteMult,
			int voteMultLimit, boolean isVoted, OnVoteSuccessListener onVoteSuccessListener) {
		this.context = c;
		this.list = list;
		// A voteMult of "0" means single choice whatever limit is passed, e.g. "0" with limit 3
		// gives 1; any other value, null included, keeps the passed limit.
		if ("0".equals(voteMult)) {
			this.voteMultLimit = 1;
		} else {
			this.voteMultLimit = voteMultLimit;
		}
		this.onVoteSuccessListener = onVoteSuccessListener;
		this.isVoted = isVoted;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int item) {
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated every call and convertView is ignored, so the check icon is set
		// from ids below.
		View view = inflater.inflate(R.layout.vote_option_list_item_layout, null);

		TextView content = (TextView) view.findViewById(R.id.vote_option_list_item_content);
		TextView count = (TextView) view.findViewById(R.id.vote_option_list_item_count);
		ProgressBar progBar = (ProgressBar) view
				.findViewById(R.id.vote_option_list_item_progress_bar);
		GoogleIconTextView checkBox = (GoogleIconTextView) view
				.findViewById(R.id.vote_option_list_item_check_box);
		// The percent is parsed as a double and cast to int, which cuts off the fraction, e.g.
		// "66.7" gives 66; an empty or null percent leaves the bar at its layout value.
		if (!TextUtils.isEmpty(list.get(position).getPercent())) {
			progBar.setProgress((int) Double.parseDouble(list.get(position).getPercent()));
		}
		content.setText(list.get(position).getContent());
		count.setText(list.get(position).getCount() + LanguageManager.translate("ticket"));
		if (isVoted) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			// A selected id gets "E86C" and any other gets "E836", the same two values checkItem
			// switches between.
			checkBox.setIconValue(ids.contains(list.get(position).getId()) ? "E86C" : "E836");

			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GoogleIconTextView currentCheckBox = (GoogleIconTextView) v;
					// position is captured when the row is bound, so the click toggles the option
					// that was at that position then.
					checkItem(list.get(position).getId(), currentCheckBox);
				}
			});
		}

		return view;
	}

	/**
	 * 处理复选区域点击事件
	 * 
	 * @param id
	 *            当前项Id
	 * @param checkBox
	 *            当前复选框
	 */
	private void checkItem(String id, GoogleIconTextView checkBox) {
		// Removing a selected id is always allowed; adding one is refused with a toast when the
		// limit is reached, e.g. limit 2 with ids [a, b] and a tap on c shows the translated
		// "maximumSelectable" text with 2 filled in and leaves ids unchanged.
		if (ids.contains(id)) {
			ids.remove(id);
			checkBox.setIconValue("E836");
		} else {
			// Equality is enough because ids only grows below, while its size is under the limit.
			if (ids.size() == voteMultLimit) {
				ToastUtils.showToast(context,
						String.format(LanguageManager.translate("maximumSelectable"), voteMultLimit));
			} else {
				ids.add(id);
				checkBox.setIconValue("E86C");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isVoted) {
			// The check box is looked up inside the tapped row, so the icon changes just as it
			// does when the icon itself is tapped.
			GoogleIconTextView checkBox = (GoogleIconTextView) view
					.findViewById(R.id.vote_option_list_item_check_box);
			checkItem(list.get(position).getId(), checkBox);
		}
	}

	@Override
	public void onClick(final View view) {
		// With nothing selected no request is made.
		if (ids.size() == 0) {
			ToastUtils.showToast(context, LanguageManager.translate("selectVoteOption"));
		} else {
			RequestParams params = new RequestParams();

			// The clicked view's tag must be the activity id as a String; the same tag is passed
			// to the listener on success.
			params.put("activityId", (String) view.getTag());
			params.put("voteOptions", JsonUtils.toJson(ids));

			HttpUtils.post("mobileFresh/vote", params, new WiseResponseHandler() {

				@Override
				public void onSuccess(String response) {

					// The selection in ids is kept as it is in both branches.
					if (JsonUtils.isErrorResponse(response)) {
						ToastUtils.showToast(context, JsonUtils.getErrorMessage(response));
					} else {
						if (onVoteSuccessListener != null) {
							onVoteSuccessListener.onVoteSuccess((String) view.getTag());
						}
						// The listener is called before the toast shows the response's "success"
						// value.
						ToastUtils.showToast(context, JsonUtils.getValue(response, "success"));
					}

				}

			});
		}
	}

}
