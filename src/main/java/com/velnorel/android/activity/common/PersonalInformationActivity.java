/*
 * Shows the signed-in user's profile, loaded by one server query on create, and lets the user open
 * the edit screen or go back. onCreate binds the views, shows a loading dialog and starts
 * loadProfile. Its callback fills every field from the first returned row, stores the avatar URL
 * app-wide and loads the header image before dismissing the dialog. The edit button sends the
 * currently displayed texts to EditPersonalInformationActivity under request code 11111, and
 * onActivityResult copies the returned fields back into the views and refreshes the avatar. The
 * back button hands the avatar path and name back to the caller.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 个人信息展示
 * 
 */
public class PersonalInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView menuButton;
	private Button editButton;
	private ImageView headPortrait;
	private TextView nameView;
	private TextView nameSubView;
	private TextView genderView;
	private TextView birthdayView;
	private TextView departmentView;
	private TextView positionView;
	private TextView phoneView;
	private TextView emailView;
	private TextView qqView;
	private TextView weiboView;
	private TextView introView;

	/**
	 * Avatar path as returned by the server or the edit screen, not a full URL;
	 * FileTransfer.buildImageUrl turns it into a URL for each size.
	 */
	private String avatarUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information);
		// 1、初始化
		this.menuButton = (ImageView) this
				.findViewById(R.id.personal_information_menubtn);
		this.editButton = (Button) this
				.findViewById(R.id.personal_information_editbtn);
		this.headPortrait = (ImageView) this
				.findViewById(R.id.personal_information_head_portrait);
		this.nameView = (TextView) this
				.findViewById(R.id.personal_information_name);
		this.nameSubView = (TextView) this
				.findViewById(R.id.personal_information_name2);
		this.departmentView = (TextView) this
				.findViewById(R.id.personal_information_department);
		this.positionView = (TextView) this
				.findViewById(R.id.personal_information_position);
		this.phoneView = (TextView) this
				.findViewById(R.id.personal_information_phone);
		this.emailView = (TextView) this
				.findViewById(R.id.personal_information_email);
		this.genderView = (TextView) this
				.findViewById(R.id.personal_information_gender);
		this.birthdayView = (TextView) this
				.findViewById(R.id.personal_information_birthday);
		this.qqView = (TextView) this.findViewById(R.id.personal_information_qq);
		this.weiboView = (TextView) this
				.findViewById(R.id.personal_information_weibo);
		this.introView = (TextView) this
				.findViewById(R.id.personal_information_self_introduction);

		// The loading dialog stays until loadProfile's callback dismisses it, either on an error
		// response or after the fields are filled.
		DialogUtils.showLoading(this).show();

		loadProfile();

		// Bind the listeners.
		this.menuButton.setOnClickListener(this);
		this.editButton.setOnClickListener(this);

	}

	// 查询当前用户的个人信息
	private void loadProfile() {
		RequestParams params = new RequestParams();
		// Asks for at most one row, starting at 0; the criteria filter by the current user's id,
		// so that row is the user's own record.
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(1));
		params.put("entityName", "User");
		// The requested columns are joined by "@@@", and each name here is a key read from the
		// result map below.
		params.put(
				"fieldNames",
				"userName@@@businessUnitId@@@email@@@workPhone@@@mobilePhone@@@QQ@@@gender@@@jobTitle@@@birthday@@@weibo@@@description@@@myAvatar");
		params.put("criteria", String.format("userId = '%s' order by userName",
				WiseApplication.getUserId()));
		HttpUtils.request(
				"mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						LogUtils.info("queryListView", "" + content);

						// On an error response the fields stay empty and only the dialog is
						// closed.
						if (JsonUtils.isErrorResponse(content)) {
							DialogUtils.dismissLoading();
							return;
						}

						List<Map<String, String>> personMaps = JsonUtils
								.parseQueryResult(content).getData();

						// With no rows the fields keep their layout defaults, and only the dialog
						// is dismissed.
						if (personMaps.size() > 0) {
							nameView.setText(personMaps.get(0).get("userName"));
							nameSubView.setText(personMaps.get(0).get(
									"userName"));
							departmentView.setText(personMaps.get(0).get(
									"businessUnitId"));
							positionView.setText(personMaps.get(0).get(
									"jobTitle"));
							phoneView.setText(personMaps.get(0).get("workPhone"));
							emailView.setText(personMaps.get(0).get("email"));
							genderView.setText(personMaps.get(0).get("gender")
									.toString());
							birthdayView.setText(personMaps.get(0).get(
									"birthday"));
							qqView.setText(personMaps.get(0).get("QQ"));
							weiboView.setText(personMaps.get(0).get("weibo"));
							introView.setText(personMaps.get(0).get(
									"description"));
							avatarUrl = personMaps.get(0).get("myAvatar");

							// Stores the "w90" variant app-wide, while loadAvatar builds the
							// "w100h100" variant for this screen's header.
							WiseApplication
									.setMyAvatarUrl(
											FileTransfer.buildImageUrl(
													WiseApplication
															.getImgBucketDomain(),
													WiseApplication
															.getOrganizationId(),
													avatarUrl, "w90"));

							if (avatarUrl != null && !avatarUrl.equals("")) {
								loadAvatar(avatarUrl);
							}
						}
						DialogUtils.dismissLoading();
					}
				});
	}

	private void loadAvatar(String imageurl) {
		// A null or empty path is skipped, leaving the layout's default image in place.
		if (!"".equals(imageurl) && null != imageurl) {
			// 下载头像url
			String url = FileTransfer.buildImageUrl(
					WiseApplication.getImgBucketDomain(),
					WiseApplication.getOrganizationId(), imageurl, "w100h100");

			// 加载指定位置图片
			ImageLoader.displayImageWithError(this, this.headPortrait, url,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personal_information_menubtn: {
			if (avatarUrl != "") {
				// 把头像和姓名带回
				Intent returnIntent = new Intent();
				// Returns the current avatar path under "imgUrl" and the displayed name under
				// "name", with RESULT_OK.
				returnIntent.putExtra("imgUrl", avatarUrl);
				returnIntent.putExtra("name", nameView.getText().toString());
				setResult(RESULT_OK, returnIntent);
			}

			// 2、退出执行事件
			this.finish();
			ActivityTransitions.exitWithAnimation(this);
			break;
		}
		case R.id.personal_information_editbtn: {
			Intent comp_intent = new Intent();
			comp_intent.setClass(this,
					EditPersonalInformationActivity.class);
			// The extras carry the displayed texts, not fresh server values, so changes already
			// returned from an earlier edit are what the edit screen starts from.
			comp_intent.putExtra("name", nameView.getText().toString());
			comp_intent.putExtra("department", departmentView.getText()
					.toString());
			comp_intent.putExtra("position", positionView.getText().toString());
			comp_intent.putExtra("phone", phoneView.getText().toString());
			comp_intent.putExtra("email", emailView.getText().toString());
			comp_intent.putExtra("qq", qqView.getText().toString());
			comp_intent.putExtra("weibo", weiboView.getText().toString());
			comp_intent.putExtra("gender", genderView.getText().toString());
			comp_intent.putExtra("birthday", birthdayView.getText().toString());
			comp_intent.putExtra("self_introduction", introView.getText()
					.toString());
			comp_intent.putExtra("head_portraitBtn", avatarUrl);

			// 11111 must match the request code checked in onActivityResult.
			this.startActivityForResult(comp_intent, 11111);
			// 3.执行跳转
			ActivityTransitions.enterWithAnimation(this);
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 11111 && resultCode == RESULT_OK) {

			// The edit screen answers with server field names ("userName", "workPhone" and so on);
			// department, position and email are not read back and keep their shown values.
			nameView.setText(data.getStringExtra("userName"));
			nameSubView.setText(data.getStringExtra("userName"));
			phoneView.setText(data.getStringExtra("workPhone"));
			genderView.setText(data.getStringExtra("gender"));
			birthdayView.setText(data.getStringExtra("birthday"));
			qqView.setText(data.getStringExtra("QQ"));
			weiboView.setText(data.getStringExtra("weibo"));
			introView.setText(data.getStringExtra("description"));
			avatarUrl = data.getStringExtra("myAvatar");

			// The app-wide avatar URL is rebuilt from the returned path, as after the first load.
			WiseApplication
					.setMyAvatarUrl(FileTransfer.buildImageUrl(
							WiseApplication.getImgBucketDomain(),
							WiseApplication.getOrganizationId(), avatarUrl, "w90"));

			if (avatarUrl != null && !avatarUrl.equals("")) {
				loadAvatar(avatarUrl);
			}

		}

		// Dismisses the loading dialog on every result, including cancels and other request codes.
		DialogUtils.dismissLoading();
	}

}
