/*
 * Turns parallel lists of team names, ids and member counts into list rows, using teamName's size
 * as the row count. Each row is inflated once and reused through a TeamViewHolder kept in its tag,
 * which ShowMyAllWorkTeamActivity later reads to return the tapped team. A static map holds one
 * false flag per row, set when the adapter is built.
 */
package com.velnorel.android.activity.workteam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有工作圈
 * 
 */
public class ShowMyAllWorkTeamAdapter extends BaseAdapter {
    /**
     * Static and shared by all instances; each constructor call replaces it, and it is reached
     * through getIsSelected.
     */
    private static HashMap<Integer, Boolean> isSelected = null;
    private ArrayList<String> teamName = null;
    private ArrayList<String> teamId = null;
    private ArrayList<String> teamCreator = null;
    private ArrayList<Double> userCount = null;
    private ArrayList<String> createOn = null;
    private Context context;

    public ShowMyAllWorkTeamAdapter(ArrayList<String> teamName,
            ArrayList<Double> userCount, ArrayList<String> teamId,Context context) {
        this.context = context;
        this.teamName = teamName;
        this.teamId = teamId;
        this.userCount = userCount;
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
    }

    /**
     * Puts false for each index 0 to teamName.size()-1, so an empty name list leaves the map
     * empty.
     */
    private void initDate() {
        for (int i = 0; i < teamName.size(); i++) {
            getIsSelected().put(i, false);

        }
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
        TeamViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workteam, null);
            holder = new TeamViewHolder(this);
            holder.teamNameView = (TextView) convertView
                    .findViewById(R.id.workTeam_name);
            holder.teamIdView = (TextView) convertView
                    .findViewById(R.id.workTeam_id);
            holder.userCountView = (TextView) convertView
                    .findViewById(R.id.workTeam_userCount);
            convertView.setTag(holder);
        } else {
            holder = (TeamViewHolder) convertView.getTag();
        }

        // teamId and userCount must be at least as long as teamName, since the same position
        // indexes all three.
        holder.teamNameView.setText(teamName.get(position));
        holder.teamIdView.setText(teamId.get(position));
        // The count is floored and cast to int before printing, so 12.0 shows as 12 and 3.7 as 3.
        holder.userCountView.setText(Integer.valueOf(
                (int) Math.floor(userCount.get(position))).toString());

        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

}
