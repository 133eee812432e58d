package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.ResultFieldBean;
import com.velnorel.android.model.ResultRecordBean;

import java.util.List;
import java.util.Map;

/**
 * The gold rewards given to an event or fresh: one row a reward, its fields as "label: value".
 */
public class GoldRewardRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ResultRecordBean> rewards;
	private Map<String, String> userHeadImgs;

	public GoldRewardRecordAdapter(Context context, List<ResultRecordBean> rewards, Map<String, String> userHeadImgs) {
		this.context = context;
		this.rewards = rewards;
		this.userHeadImgs = userHeadImgs;
	}

	@Override
	public int getCount() {
		return rewards == null ? 0 : rewards.size();
	}

	@Override
	public ResultRecordBean getItem(int position) {
		return rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gold_reward_record_adapter_item, parent, false);
		}
		StringBuilder text = new StringBuilder();
		List<ResultFieldBean> fields = getItem(position).getFields();
		if (fields != null) {
			for (ResultFieldBean field : fields) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(field.getFieldLabel()).append(": ")
						.append(field.getLabel() != null ? field.getLabel() : field.getValue());
			}
		}
		((TextView) convertView.findViewById(R.id.gold_reward_record_adapter_item_text)).setText(text.toString());
		return convertView;
	}
}
