/*
 * Shows the add-work-team screen with a back button and two buttons to create or join a team,
 * handing each one its own listener built on this activity.
 */
package com.velnorel.android.activity.workteam;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

public class AddWorkTeamActivity extends BaseActivity {
	private ImageView backButton; // 返回按钮
	private Button createButton; // 创建按钮
	private Button enterButton; // 加入按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_add_work_team);
		backButton = (ImageView) this.findViewById(R.id.addWorkTeamBackButton);
		createButton = (Button) this.findViewById(R.id.createWorkTeam);
		enterButton = (Button) this.findViewById(R.id.enterWorkTeam);

		// The listeners are attached only after setContentView and the lookups, since findViewById
		// returns null before the layout is set.
		backButton.setOnClickListener(new AddBackListener(this));
		createButton.setOnClickListener(new AddCreateListener(this));
		enterButton.setOnClickListener(new AddEnterListener(this));

	}
}
