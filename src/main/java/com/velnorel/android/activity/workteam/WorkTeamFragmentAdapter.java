/*
 * Binds work-team rows from parallel lists of names, ids, creators, member counts, descriptions
 * and tag values, using teamName's size as the row count. Each row is inflated once and reused
 * through a WorkTeamViewHolder kept in the row's tag. A static position-to-flag map, filled with
 * false for every row when the adapter is built and exposed through getIsSelected, decides on each
 * bind whether the row's check icon shows a checked or an empty square. Changing a flag takes
 * effect the next time that row is bound.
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

/**
 * 工作圈菜单
 * 
 */
@SuppressLint("UseSparseArrays")
public class WorkTeamFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and static, so every instance and any outside code share it; constructing another
     * adapter replaces it.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private ArrayList<String> teamName;
    private ArrayList<String> teamId;
    private ArrayList<String> teamCreator;
    private ArrayList<Double> userCount;
    private ArrayList<String> description;
    private ArrayList<Integer> teamTag;
    private ArrayList<String> logoPic;

    /**
     * Every list except logoPic is indexed by position in getView, so each must be at least as
     * long as teamName.
     */
    @SuppressLint("UseSparseArrays")
    public WorkTeamFragmentAdapter(ArrayList<String> logoPic,
            ArrayList<String> teamName, ArrayList<String> teamId,
            ArrayList<String> teamCreator, ArrayList<Double> userCount,
            ArrayList<String> description, ArrayList<Integer> teamTag,
            Context context) {
        this.context = context;
        this.teamName = teamName;
        this.teamId = teamId;
        this.teamCreator = teamCreator;
        this.userCount = userCount;
        this.description = description;
        this.teamTag = teamTag;
        this.logoPic = logoPic;
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
    }

    public int getCount() {
        return teamName.size();
    }

    public Object getItem(int position) {
        return teamName.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WorkTeamViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workteam, null);
            holder = new WorkTeamViewHolder(this);
            holder.teamNameView = (TextView) convertView
                    .findViewById(R.id.workTeam_name);
            holder.teamIdView = (TextView) convertView
                    .findViewById(R.id.workTeam_id);
            holder.teamCreatorView = (TextView) convertView
                    .findViewById(R.id.workTeam_creator);
            holder.userCountView = (TextView) convertView
                    .findViewById(R.id.workTeam_userCount);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.img_cmd);
            holder.descriptionView = (TextView) convertView
                    .findViewById(R.id.workTeam_intro);
            holder.tagValueView = (TextView) convertView
                    .findViewById(R.id.workTeam_tag);
            holder.tagIconView = (ImageView) convertView
                    .findViewById(R.id.workTeam_createTag);
            holder.logoView = (ImageView) convertView
                    .findViewById(R.id.workTeam_logo);
            convertView.setTag(holder);
        } else {
            holder = (WorkTeamViewHolder) convertView.getTag();
        }

        holder.teamNameView.setText(teamName.get(position));
        holder.teamIdView.setText(teamId.get(position));
        holder.teamCreatorView.setText(teamCreator.get(position));
        // Floors the Double and casts it to int, so 8.0 shows as 8 and 8.9 also as 8.
        holder.userCountView.setText(Integer.valueOf(
                (int) Math.floor(userCount.get(position))).toString());
        // The Integer tag is turned into text here, and that text is what the visibility check
        // below compares.
        holder.tagValueView.setText(teamTag.get(position).toString());

        // TODO 图标和logo处理方式
        if (holder.tagValueView.getText().toString().equals("0")) {
            // Tag "0" hides the icon but keeps its space, and tag "1" shows it; any other value
            // leaves whatever visibility the recycled row already had.
            holder.tagIconView.setVisibility(View.INVISIBLE);
        } else if (holder.tagValueView.getText().toString().equals("1")) {
            holder.tagIconView.setVisibility(View.VISIBLE);
        }

        // A null entry shows a fixed placeholder instead of the description.
        if (description.get(position) == null) {
            holder.descriptionView.setText("暂无介绍");
        } else {
            holder.descriptionView.setText(description.get(position));
        }

        // 设置选择框是否可见
        holder.checkView.setVisibility(View.VISIBLE);
        // 根据isSelected来设置checkbox的选中状况
        if (isSelected.get(position)) {
            // The flag for this position is unboxed; both branches build a new icon with the same
            // colour, size 32 and alpha 222, and differ only in the checked or empty square glyph.
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(context,
                    com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);

            iconDrawable.setColorRes(R.color.starYellow)
                    .setSize(32).setAlpha(222);
            holder.checkView.setImageDrawable(iconDrawable);

        } else {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(context,
                    com.teldarel.font.IconFonts.IconGlyph.fa_square_o);

            iconDrawable.setColorRes(R.color.starYellow)
                    .setSize(32).setAlpha(222);
            holder.checkView.setImageDrawable(iconDrawable);
        }

        return convertView;
    }

    /**
     * Stores false for each index 0 to teamName.size()-1; with an empty list no keys are added.
     */
    private void initDate() {
        for (int i = 0; i < teamName.size(); i++) {
            getIsSelected().put(i, false);

        }
    }

    /**
     * Returns the live map itself, so a caller's put changes what getView draws on the next bind.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

}
