/*
 * Shows the details of one work team passed in the starting intent under the extra "curWorkTeam".
 * It fills in the name, creator label, formatted creation date, member count and description. It
 * also wires the action button to an ActionClickListener that holds this activity.
 */
package com.velnorel.android.activity.workteam;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.DateFormatUtil;
import com.velnorel.android.utils.LogUtils;

/**
 * 工作圈详情界面
 * 
 */
public class WorkTeamDetailActivity extends BaseActivity {

    private WorkTeam workTeam;
    private TextView teamNameView;
    private TextView createdByView;
    private TextView createdOnView;
    private TextView userCountView;
    private TextView descriptionView;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workteam_detail);

        teamNameView = (TextView) findViewById(R.id.workteam_info_name);
        createdByView = (TextView) findViewById(R.id.workteam_info_createdBy);
        createdOnView = (TextView) findViewById(R.id.workteam_info_createdOn);
        userCountView = (TextView) findViewById(R.id.workteam_info_userCount);
        descriptionView = (TextView) findViewById(R.id.workteam_info_introduction);
        actionButton = (Button) findViewById(R.id.join_team_button);

        // The intent must carry extras holding a WorkTeam under this key, since the cast and every
        // read below depend on it.
        workTeam = (WorkTeam) this.getIntent().getExtras().get("curWorkTeam");
        LogUtils.log("curWorkTeam", "" + workTeam);

        teamNameView.setText(workTeam.getTeamName());
        createdByView.setText(workTeam.getCreatedByLabel());
        createdOnView.setText(new DateFormatUtil().formatDate(workTeam.getCreatedOn()));
        // getUserCount() must return an object, because toString is called on it directly.
        userCountView.setText(workTeam.getUserCount().toString());
        // A null description shows a fixed placeholder text instead.
        if (workTeam.getDescription() == null) {
            descriptionView.setText("暂无介绍");
        } else {
            descriptionView.setText(workTeam.getDescription());
        }

        actionButton.setOnClickListener(new ActionClickListener(this));

    }

}
