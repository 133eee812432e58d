/*
 * Shows a screen after a call whose number matched a known account and contact, prefilled from the
 * launching intent's extras, and lets the user post a note about the call. onCreate inflates the
 * layout, then initViews copies the extras into fields, fills the views, sets up the tag spinner
 * and icons, and wires the submit button. On submit, gatherData builds a JSON string from the
 * edited text, the stored ids and the selected tag, and posts it to the create endpoint. The
 * activity closes only when the response carries a non-empty entityId.
 */
package com.velnorel.android.activity.crm.event;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 通话后匹配到号码后弹出
 */
public class EndingCallByMatchPhoneActivity extends
		BaseActivity {

	// Views:
	private EditText callContentView;
	private TextView companyNameView;
	private TextView contactPersonView;
	private TextView statusView;
	private TextView startTimeView;
	private ImageView submitButton;
	private Spinner tagSpinner;
	protected ArrayAdapter<String> spinnerAdapter;

	/**
	 * These are set only from the intent extras in initViews; with no extras they all stay null.
	 */
	private String phoneNumber;
	private String startTime;
	private String endTime;
	private String airTime;
	private String contactName;
	private String contactId;
	private String accountId;
	private String accountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ending_call_bymatchphone_activity);
		initViews();

	}

	private void initViews() {
		Bundle bundles = this.getIntent().getExtras();

		LogUtils.debug("ending_call", "=======" + (bundles == null));
		// Keys are case-sensitive and mixed in style ("phoneNumber" but lowercase "starttime"); a
		// missing key leaves its field null.
		if (bundles != null) {
			this.phoneNumber = bundles.getString("phoneNumber");
			this.startTime = bundles.getString("starttime");
			this.endTime = bundles.getString("endtime");
			this.airTime = bundles.getString("airtime");
			this.contactName = bundles.getString("contactName");
			this.contactId = bundles.getString("contactId");
			this.accountId = bundles.getString("accountId");
			this.accountName = bundles.getString("accountName");

			LogUtils.debug("Intent", contactName + ":" + contactId + "   "
					+ accountId + ":" + accountName);
		}

		callContentView = (EditText) this
				.findViewById(R.id.ending_call_bymatchphone_activity_call_content);
		companyNameView = (TextView) this
				.findViewById(R.id.ending_call_bymatchphone_activity_company_name);
		contactPersonView = (TextView) this
				.findViewById(R.id.ending_call_bymatchphone_activity_contact_person);
		statusView = (TextView) this
				.findViewById(R.id.ending_call_bymatchphone_activity_status_value);
		startTimeView = (TextView) this
				.findViewById(R.id.ending_call_bymatchphone_activity_start_time);

		// A null value is concatenated as the text "null", so a call with no extras reads
		// "本次通话号码：null ...". The user can edit this text before submitting, because gatherData
		// reads the EditText when the button is clicked.
		String defaultDescription = "本次通话号码：" + phoneNumber + "  开始时间：" + startTime
				+ "  结束时间：" + endTime + "  通话时长：" + airTime;
		callContentView.setText(defaultDescription);
		// 给通话一个默认的描述。

		companyNameView.setText(this.accountName);
		contactPersonView.setText(this.contactName);
		statusView.setText(LanguageManager.translate("finished"));
		startTimeView.setText(startTime);

		/**
		 * 加载事件标签内容
		 */
		String[] tagsspinner = this.getResources().getStringArray(R.array.tagsspinnername);
		tagSpinner = (Spinner) this
				.findViewById(R.id.ending_call_bymatchphone_activity_call_event_tag);
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tagsspinner);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tagSpinner.setAdapter(spinnerAdapter);
		// Index 0 of the tagsspinnername array starts selected, so a tag is sent even if the user
		// never opens the spinner.
		tagSpinner.setSelection(0);
		tagSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The view is the spinner's selected-item view built from
						// simple_spinner_item, which is a TextView, so the cast holds. The view is
						// restyled on every selection change.
						TextView Tv = (TextView) view;
						Tv.setText(parent.getItemAtPosition(position)
								.toString());
						Tv.setTextSize(16);
						Tv.setTextColor(getResources().getColor(R.color.blue));
						Tv.setGravity(Gravity.LEFT);
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// do nothing
					}
				});

		// This method only gives the back button an icon; it attaches no click listener to it.
		ImageView backBtn = (ImageView) this
				.findViewById(R.id.ending_call_bymatch_phone_activity_btn_menu);
		submitButton = (ImageView) this
				.findViewById(R.id.ending_call_bymatchphone_activity_btn_submit);

		// 设置返回按钮
		IconDrawable leftArrowIcon = new IconDrawable(this,
				IconGlyph.fa_long_arrow_left);
		leftArrowIcon.setColorRes(R.color.dark_gray_noalpha).setSize(32)
				.setAlpha(222);
		backBtn.setImageDrawable(leftArrowIcon);

		// 创建提交按钮的图标：
		IconDrawable saveOption = new IconDrawable(this, IconGlyph.fa_check);
		saveOption.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(222);
		submitButton.setImageDrawable(saveOption);

		// 提交按钮的点击事件
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RequestParams params = new RequestParams();
				// This returns null if building the JSON failed, and that null is then put as
				// entityData.
				String postData = gatherData();

				// The typed text is sent as a new "Activity" record, with the selected tag and the
				// matched account and contact ids; the other call fields are not part of the posted data.
				params.put("entityName", "Activity");
				params.put("entityData", postData);
				String url = "mobileApp/create";
				HttpUtils.post(url, params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String res = new String(response);
						// On a server-reported error, the message is shown, the screen stays open,
						// and the user can submit again.
						if (JsonUtils.hasError(res)) {
							String errorMsg = JsonUtils.getErrorMessage(response, "");
							ToastUtils.showToast(EndingCallByMatchPhoneActivity.this, errorMsg);
						} else {
							try {
								JSONObject json = new JSONObject(res);
								String objectId = json.getString("entityId");
								// The activity finishes only here. If entityId is empty, or
								// missing (getString throws, and the exception is caught below and
								// only printed), no toast is shown and the screen stays open.
								if (objectId != null && !objectId.equals("")) {
									ToastUtils.showToast(EndingCallByMatchPhoneActivity.this,
											String.format(
													LanguageManager.translate("newRecordSuccess"), ""));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}});
			}});
	}

	/**
	 * 方法名：gatherData 方法描述：收集用户输入的数据，并封装Json。 返回值：将要被发送到接口的Json数据。
	 */
	private String gatherData() {
		JSONObject postData = new JSONObject();
		String dataString = null;
		try {
			// The Editable is stored as an object and serialized through its toString, so the
			// content goes out as a plain JSON string.
			postData.put("content", callContentView.getText());
			// With org.json, putting a null value removes the key, so a missing accountId or
			// contactId is left out of the JSON rather than sent as null.
			postData.put("accountId", accountId);
			postData.put("contactId", contactId);
			postData.put("tags", tagSpinner.getSelectedItem());
			// This is reached only if every put succeeded; any JSONException skips it, and null is
			// returned.
			dataString = postData.toString();
		} catch (JSONException e) {
			LogUtils.error("EndingCallByMismatchPhoneActivity::gatherData",
					e.getMessage());
			dataString = null;
		}
		return dataString;
	}
}
