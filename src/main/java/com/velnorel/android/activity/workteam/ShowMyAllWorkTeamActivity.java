/*
 * Shows the user's work teams in a multiple-choice list and loads them from the server when the
 * activity is created. It returns the tapped team's id and name to the calling activity with
 * result code 1013. The item click listener calls onTeamSelected, which reads the text already
 * shown in the tapped row rather than the data lists.
 */
package com.velnorel.android.activity.workteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.LogUtils;

import java.util.ArrayList;

/**
 * 所有工作圈列表
 * 
 */
public class ShowMyAllWorkTeamActivity extends BaseActivity {
    private ImageView backButton;
    ListView teamListView;

    ArrayList<String> teamNames = null;
    private ArrayList<String> teamIds = null;
    ArrayList<Double> userCounts = null;
    private ArrayList<String> teamCreators = null;
    ArrayList<String> createdOnDates = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_my_all_workteam);

        // Initialize controls
        backButton = (ImageView) this.findViewById(R.id.back);
        teamListView = (ListView) this.findViewById(R.id.workTeamListView);
        // Rows do not take focus, so taps on a row reach the list's item click listener.
        teamListView.setItemsCanFocus(false);
        teamListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        loadWorkTeams();

        // Set "back" button listener
        backButton.setOnClickListener(new BackClickListener2(this));

        // Set teams list click handler
        teamListView
                .setOnItemClickListener(new TeamItemClickListener(this));

    }

    public void onTeamSelected(View selectedView, int position) {
        // The tag must be a TeamViewHolder, as set on rows built by ShowMyAllWorkTeamAdapter; both
        // texts are trimmed before they go into the result.
        TeamViewHolder currentViewHolder = (TeamViewHolder) selectedView
                .getTag();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("selectedTeamId", currentViewHolder.teamIdView
                .getText().toString().trim());
        returnIntent.putExtra("selectedTeamName", currentViewHolder.teamNameView
                .getText().toString().trim());

        LogUtils.log("teamid",
                currentViewHolder.teamIdView.getText().toString());
        LogUtils.log("teamName",
                currentViewHolder.teamNameView.getText().toString());
        // The result is set before finish so the caller receives 1013 together with the two
        // extras.
        setResult(1013, returnIntent);
        finish();
    }

    public void loadWorkTeams() {
        // Sends the request with no parameters; the response goes to WorkTeamsCallback, which is
        // given this activity.
        ApiClient.request("mobileCS/getWorkTeamsOfUser", null,
                new WorkTeamsCallback(this));
    }
}
