/*
 * Invites chosen people into a work team whose id and name arrive as the workTeamId and
 * workTeamName extras. After drawing the back icon and logging both extras, it hands listeners
 * built on this activity to the back icon, the names view and the invite button. onActivityResult
 * then stores the names, contact ids, system contact ids and count from a returned intent and
 * shows the names and the count.
 */
package com.velnorel.android.activity.workteam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.LogUtils;

public class InviteActivity extends BaseActivity {
	private ImageView backButton; // 返回按钮
	private Button inviteButton; // 邀请按钮
	TextView namesView; // 显示邀请的名字
	private TextView countView; // 显示邀请的人数

	private String names;

	String contactNumbers; // 邀请的用户ID
	private String systemNumbers;
	private String count; // 邀请的用户数

	String workTeamId; // 邀请到的团队ID
	String workTeamName; // 邀请到的团队名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_invite);

		backButton = (ImageView) this.findViewById(R.id.inviteBackButton);
		namesView = (TextView) this.findViewById(R.id.invitePeopleView);
		countView = (TextView) this.findViewById(R.id.selectedPeopleCount);
		inviteButton = (Button) this.findViewById(R.id.getIntoTeam);

		com.teldarel.font.IconDrawable iniFaBackButton = new com.teldarel.font.IconDrawable(this,
				com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left);
		iniFaBackButton.setColorRes(R.color.colorDarkGray).setSize(32)
				.setAlpha(222);
		backButton.setImageDrawable(iniFaBackButton);

		Intent intent = getIntent();
		workTeamId = intent.getStringExtra("workTeamId");
		workTeamName = intent.getStringExtra("workTeamName");
		// Appending an empty string turns a missing extra into the text "null", so the log call
		// always gets a string.
		LogUtils.debug("workTeamId", workTeamId + "");
		LogUtils.debug("workTeamName", workTeamName + "");

		backButton.setOnClickListener(new InviteBackListener(this));
		namesView.setOnClickListener(new InviteNamesListener(this));
		inviteButton.setOnClickListener(new InviteButtonListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is tested, so a RESULT_OK from any request updates the stored values and
		// the views.
		switch (resultCode) {
		case Activity.RESULT_OK:
			names = data.getStringExtra("names"); // 获取选中用户的名字
			contactNumbers = data.getStringExtra("contactNumbers"); // 获取选中用户的ID
			systemNumbers = data.getStringExtra("systemNumbers"); // 获取系统联系人的ID
			count = data.getStringExtra("count"); // 获取选中用户的数量

			LogUtils.debug("numbers", contactNumbers + "");
			LogUtils.debug("names", names + "");

			// 设置名称
			if (names != null) {
				// Strips one character from each end, e.g. "[A, B]" becomes "A, B"; the value
				// needs at least two characters.
				String namesContent = names.toString().substring(1,
						names.length() - 1);
				namesView.setText(namesContent);
			}

			// 设置个数
			if (count == null) {
				countView.setText("0人");
			} else {
				countView.setText(count + "人");
			}
			break;
		}
	}

}
