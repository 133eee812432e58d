/*
 * Adapts six parallel lists of team data to list rows, one row per index of the names list.
 * getView inflates or reuses a row and fills its views through a cached holder. It picks a checked
 * or empty square icon from the static isSelected map, which each new adapter replaces and
 * initDate fills with false for every index present at construction.
 */
package com.velnorel.android.activity.workteam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class EnterWorkTeamActivityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> teamName;
	private ArrayList<String> teamId;
	private ArrayList<String> teamCreator;
	private ArrayList<Double> userCount;
	private ArrayList<String> description;
	private ArrayList<String> logoPic;

	/**
	 * Static, so every adapter instance shares one map and a new adapter discards the selections
	 * of the previous one; keys are row positions.
	 */
	public static HashMap<Integer, Boolean> isSelected;

	public EnterWorkTeamActivityAdapter(ArrayList<String> logoPics,
			ArrayList<String> teamNames, ArrayList<String> teamIds,
			ArrayList<String> teamCreators, ArrayList<Double> userCounts,
			ArrayList<String> descriptions, Context context) {
		this.context = context;
		this.teamName = teamNames;
		this.teamId = teamIds;
		this.teamCreator = teamCreators;
		this.userCount = userCounts;
		this.description = descriptions;
		this.logoPic = logoPics;
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	@Override
	public int getCount() {
		// The count comes from the names list alone, so each other list must hold at least as many
		// items or getView fails with an index error.
		return teamName.size();
	}

	@Override
	public Object getItem(int position) {
		return teamName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its holder in the tag, which skips the findViewById
		// calls; a fresh row is inflated with a null parent and then tagged.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_listview_enter_work_team, null);

			holder = new ViewHolder(this);
			holder.teamNameView = (TextView) convertView
					.findViewById(R.id.selectedTeamNameView);
			holder.teamIdView = (TextView) convertView
					.findViewById(R.id.addWorkTeamTeamIdView);
			holder.teamCreatorView = (TextView) convertView
					.findViewById(R.id.addWorkTeamCreatorView);
			holder.userCountView = (TextView) convertView
					.findViewById(R.id.selectedTeamUserCountView);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.selectIcon);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.selectedTeamDescriptionView);
			holder.extraView = (TextView) convertView
					.findViewById(R.id.wordExtraView);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.enterWorkTeamLogoIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.teamNameView.setText(teamName.get(position));
		holder.teamIdView.setText(teamId.get(position));
		holder.teamCreatorView.setText(teamCreator.get(position));
		// Floors the count before the int cast, e.g. 3.0 shows as 3 and 2.7 as 2.
		int userCounts = (int) Math.floor(userCount.get(position));
		holder.userCountView.setText(userCounts + "");

		// Rows without a description get a fixed placeholder, so a recycled row never keeps an
		// older team's text.
		if (description.get(position) == null) {
			holder.descriptionView.setText("暂无介绍");
		} else {
			holder.descriptionView.setText(description.get(position));
		}

		holder.selectIcon.setVisibility(View.VISIBLE);
		// Needs an entry for every position, since the Boolean is unboxed; initDate supplies
		// entries only for indexes present at construction.
		if (isSelected.get(position)) {
			com.teldarel.font.IconDrawable iniFaSelectIcon = new com.teldarel.font.IconDrawable(context,
					com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
			iniFaSelectIcon.setColorRes(R.color.colorDarkGray)
					.setSize(32).setAlpha(222);
			holder.selectIcon.setImageDrawable(iniFaSelectIcon);

		} else {
			com.teldarel.font.IconDrawable iniFaSelectIcon = new com.teldarel.font.IconDrawable(context,
					com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			iniFaSelectIcon.setColorRes(R.color.colorDarkGray)
					.setSize(32).setAlpha(222);
			holder.selectIcon.setImageDrawable(iniFaSelectIcon);

		}

		return convertView;
	}

	private void initDate() {
		for (int i = 0; i < teamName.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
}
