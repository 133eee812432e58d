/*
 * Collects a new team's name and the people to invite. The back icon, drawn from an icon font, the
 * confirm button and a tap on the names view each get a listener built on this activity;
 * onActivityResult takes the chosen names, contact ids, system contact ids and count from a
 * returned intent and shows the names and the count.
 */
package com.velnorel.android.activity.workteam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

public class CreatWorkTeamActivity extends BaseActivity {
	private ImageView backButton; // 返回按钮
	private Button confirmButton; // 确定按钮
	/**
	 * nameEdit, inviteView and selectedNumbers are package-private, so other classes in this
	 * package can read them.
	 */
	EditText nameEdit; // 输入团队名称
	TextView inviteView;

	private String selectedNames;
	String selectedNumbers; // 邀请的用户ID
	private String selectedSystemNumbers;
	private String selectedCount;

	private TextView selectedNamesView; // 显示选中的用户名
	private TextView selectedCountView; // 显示选中的用户数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_creat_work_team);

		backButton = (ImageView) this.findViewById(R.id.creat_back_button);
		confirmButton = (Button) this.findViewById(R.id.confirmButton);
		nameEdit = (EditText) this.findViewById(R.id.creat_enterNameEdit);
		selectedNamesView = (TextView) this
				.findViewById(R.id.creat_enterNumbersView);
		selectedCountView = (TextView) this.findViewById(R.id.creat_countView);
		inviteView = (TextView) this.findViewById(R.id.creat_invitePeopleView);

		// 字体图标
		com.teldarel.font.IconDrawable iniFaBackButton = new com.teldarel.font.IconDrawable(this,
				com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left);
		iniFaBackButton.setColorRes(R.color.colorDarkGray).setSize(32)
				.setAlpha(222);
		backButton.setImageDrawable(iniFaBackButton);

		backButton.setOnClickListener(new CreatBackListener(this));
		confirmButton.setOnClickListener(new CreatConfirmListener(this));
		selectedNamesView.setOnClickListener(new CreatInviteListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only resultCode is checked, so any request that comes back with RESULT_OK updates the
		// fields, and other results leave the screen unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:

			selectedNames = data.getStringExtra("names"); // 获取选中用户的名字
			selectedNumbers = data.getStringExtra("contactNumbers"); // 获取选中用户的ID
			selectedSystemNumbers = data.getStringExtra("systemNumbers"); // 获取系统联系人的ID
			selectedCount = data.getStringExtra("count"); // 获取选中用户的数量

			// 设置名称
			if (selectedNames != null) {
				// Drops the first and last character, e.g. "[A, B]" becomes "A, B"; a value
				// shorter than two characters makes substring throw.
				String namesContent = selectedNames.toString().substring(1,
						selectedNames.length() - 1);
				selectedNamesView.setText(namesContent);
			}

			// 设置个数
			if (selectedCount == null) {
				// A missing count shows as zero people; otherwise the count string is shown as
				// given, followed by the 人 suffix.
				selectedCountView.setText("0人");
			} else {
				selectedCountView.setText(selectedCount + "人");
			}
			break;
		}
	}

}
