/*
 * After a call ends from a number that matched no known record, this screen collects call notes
 * and optional contact details, then files a call activity on the server, linked to an existing or
 * a new account and contact. Submit reads the company and contact names and starts queryAccount or
 * queryContact. Each of these asks the list-view endpoint for at most one matching row, and
 * depending on the result and the user's answer in a yes/no dialog, calls createActivity with a
 * chosen mix of ids and names. createActivity posts three JSON strings that gatherData builds from
 * the input fields at that moment. The call's number, start time and back-key flag are read from
 * the launching intent in initViews and kept in fields for the whole flow.
 */
package com.velnorel.android.activity.crm.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.phone.VelnoRelCallReceiver;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the four image buttons, and onClick routes each click
 * by view id.
 */
public class EndingCallByMismatchPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Free-text notes for the call, sent as the activity's content by gatherData("activity").
	 */
	private EditText contentInput;

	/**
	 * Prefilled with the call's number when StringUtils.isValidPhone accepts it, otherwise left
	 * for the user and sent as mobilePhone in the contact data.
	 */
	private EditText mobilePhoneInput;

	/**
	 * Whether this field and companyNameInput are empty decides which query onClick starts.
	 */
	private EditText contactNameInput;

	private EditText companyNameInput;

	private ImageView submitButton;

	private ImageView returnButton;
	
	/**
	 * Opens a one-item chooser that makes the home phone row visible.
	 */
	private ImageView addHomePhoneButton;
	/**
	 * Opens a four-item chooser that makes the QQ, weibo, email or address row visible.
	 */
	private ImageView addOtherFieldsButton;
	
	/**
	 * These optional fields are read by gatherData whether or not their rows have been made
	 * visible, so a field never shown is sent as an empty string.
	 */
	private EditText addressInput;
	private EditText phoneInput;
	private EditText homePhoneInput;
	private EditText qqInput;
	private EditText weiboInput;
	private EditText emailInput;
	
	
	/**
	 * The call's number from the intent extra "phonenumber", passed unchanged to every query and
	 * to createActivity; it stays null if the extra is absent.
	 */
	private String phoneNumber;

	/**
	 * Call start time from the extra "beginTime", sent verbatim as the activity's startTime.
	 */
	private String beginTime;

	/**
	 * In String.format "%%" yields a literal percent, so each value is wrapped in LIKE wildcards;
	 * for "Acme" this gives (accountName like '%Acme%') or  (shortName like '%Acme%'), and the
	 * value is passed twice.
	 */
	private static String accountCriteriaTemplate = " (accountName like '%%%s%%') or  (shortName like '%%%s%%') ";

	/**
	 * Matches any contact whose name contains the value, used when no account id is known.
	 */
	private static String contactNameCriteriaTemplate = " (contactName like '%%%s%%') ";

	/**
	 * Limits the contact-name match to one account: the first value is the name pattern, the
	 * second is compared to accountId by equality.
	 */
	private static String contactAccountCriteriaTemplate = " (contactName like '%%%s%%') and (accountId = '%s') ";

	/**
	 * When it equals "hideAppWindow", the back key and the return button also call
	 * VelnoRelCallReceiver.handleActivityBackPress; any other value, including null, leaves back
	 * handling to the base class.
	 */
	private String onBackKeyDownFlag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, because every findViewById there depends on it.
		setContentView(R.layout.ending_call_bymismatchphone_activity);

		initViews();
	}

	private void initViews() {

		/* Get in coming parameter */

		Intent intent = this.getIntent();

		// With no intent, the three fields read here stay null.
		if (intent != null) {

			this.onBackKeyDownFlag = getIntent().getStringExtra(
					"onBackKeyDownFlag");

			this.phoneNumber = intent.getStringExtra("phonenumber");

			this.beginTime = intent.getStringExtra("beginTime");

		}

		/* Get all views */

		contentInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_phone_content);
		mobilePhoneInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_mobilephone_number);
		contactNameInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_contact_name);
		companyNameInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_company_name);
		addressInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_address_name);
		phoneInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_phone_number);
		homePhoneInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_homephone_number);
		qqInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_QQ_number);
		weiboInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_weibo_name);
		emailInput = (EditText) findViewById(R.id.ending_call_bymismatch_phone_activity_email_name);

		// Puts the number into only one of the two number fields; gatherData runs the same test
		// later to decide which of the two to send.
		if(StringUtils.isValidPhone(this.phoneNumber)){
			this.mobilePhoneInput.setText(this.phoneNumber);
		}else{
			this.phoneInput.setText(this.phoneNumber);
		}
		
		addHomePhoneButton=(ImageView)findViewById(R.id.ending_call_bymismatch_phone_activity_alchemist_iv);
		addHomePhoneButton.setOnClickListener(this);
		
		addOtherFieldsButton=(ImageView)findViewById(R.id.ending_call_bymismatch_phone_activity_add_other_title_iv);
		addOtherFieldsButton.setOnClickListener(this);

		submitButton = (ImageView) findViewById(R.id.ending_call_bymismatchphone_activity_btn_submit);
		// The submit icon is drawn in code as a white ic_done material glyph.
		submitButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done", Color.parseColor("#ffffff")));
		submitButton.setOnClickListener(this);

		returnButton = (ImageView) findViewById(R.id.ending_call_bymismatch_phone_activity_btn_return);
		returnButton.setOnClickListener(this);
		
	}

	/**
	 * Sends the final choice to mobileApp/createActivity. Callers pass either an id, to link an
	 * existing record, or a name, which their own comments describe as creating a new one, and
	 * leave the other null. The last three arguments are the JSON strings from gatherData.
	 */
	private void createActivity(String accountId, String accountName,
			String contactId, String contactName, String phoneNumber,
			String activityData, String contactData, String accountData) {

		RequestParams params = new RequestParams();

		params.put("accountId", accountId);
		params.put("contactId", contactId);
		params.put("accountName", accountName);
		params.put("contactName", contactName);
		params.put("phoneNumber", phoneNumber);

		params.put("actityData", activityData);
		params.put("contactData", contactData);
		params.put("acountData", accountData);

		// Only onSuccess is overridden, so a failed request gets WiseResponseHandler's default
		// handling, and the screen stays open because finish is called only below.
		HttpUtils.sendRequest("mobileApp/createActivity", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {

						String jsonStr = new String(responseBody);

						LogUtils.log("AsyncHttpClient", jsonStr);

						// On a reported error, the server's message is toasted first, then a
						// second toast if the body has a duplicateAccount key. The screen stays
						// open so the user can change the names and submit again.
						if (JsonUtils.hasError(jsonStr)) {

							ToastUtils.showToast(
									EndingCallByMismatchPhoneActivity.this,
									JsonUtils
											.getErrorMessage(responseBody,
													""));

							try {
								JSONObject json = new JSONObject(jsonStr);

								// 重复的账户名称
								if (json.has("duplicateAccount")) {
									ToastUtils
											.showToast(
													EndingCallByMismatchPhoneActivity.this,
													LanguageManager
															.translate("alreadyExists"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							try {

								JSONObject json = new JSONObject(jsonStr);

								// getString throws JSONException when entityId is missing. That
								// exception is caught below and only printed, so the screen stays
								// open with no toast.
								String entityId = json.getString("entityId");

								// An empty entityId is not treated as success: no toast, and the
								// screen stays open.
								if (entityId != null && !entityId.equals("")) {
									ToastUtils
											.showToast(
													EndingCallByMismatchPhoneActivity.this,
													LanguageManager
															.translateWithFallback(
																	"save",
																	"success"));

									// Closing the screen, together with the toast, is the only
									// sign of success the user gets.
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});
	}

	// Doubles single quotes so a value cannot break out of its quoted literal in the criteria.
	private static String escapeCriteriaValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * First step when a company name was entered; contactName is null when only the company was
	 * filled. Finds at most one account whose name or short name contains the text, then either
	 * creates the activity at once or asks the user.
	 */
	private void queryAccount(final String accountName, // input
			final String contactName, // input
			final String phoneNumber // input
	) {

		RequestParams params = new RequestParams();

		// firstResult 0 and maxResults 1 return only the first match, so when several accounts
		// contain the text only row 0 is ever offered.
		params.put("firstResult", "0");
		params.put("maxResults", "1");
		params.put("entityName", "Account");
		// Requested columns are joined by @@@; only accountId and accountName are read from the
		// row below.
		params.put("fieldNames", "accountId@@@accountName@@@phone@@@phone2");
		// escapeCriteriaValue runs before formatting, so O'Neil becomes O''Neil inside the quoted
		// pattern.
		params.put("criteria",
				String.format(accountCriteriaTemplate,
						escapeCriteriaValue(accountName),
						escapeCriteriaValue(accountName)));

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {

						LogUtils.log("AsyncHttpClient", responseBody);

						if (JsonUtils.hasError(responseBody)) {

							ToastUtils.showToast(
									EndingCallByMismatchPhoneActivity.this,
									JsonUtils
											.getErrorMessage(responseBody,
													""));

						} else {

							// Gson maps the body onto DynamicListViewJsonEntity, whose getData
							// rows map the requested field names to string values.
							DynamicListViewJsonEntity jsonEntity = parseListView(responseBody);

							List<Map<String, String>> accountDataList = jsonEntity
									.getData();

							LogUtils.log("accountDataList",
									""
											+ accountDataList.equals("")
											+ "=="
											+ (accountDataList.size() == 0));

							// A row here means some account name or short name contains the typed
							// text, not that it equals it, which is why the user is asked before
							// the account is reused.
							if (accountDataList.size() > 0) {

								Map<String, String> accountDataCurrentRow;

								accountDataCurrentRow = accountDataList.get(0);

								final String accountNameValue = accountDataCurrentRow
										.get("accountName");
								final String accountId = accountDataCurrentRow
										.get("accountId");
								String phone = accountDataCurrentRow
										.get("phone");
								String phone2 = accountDataCurrentRow
										.get("phone2");

								// Account Existing
								if (contactName != null) {

									// Skips the dialog if the activity is already closing, because
									// the response can arrive after the user has left; in that
									// case the result is dropped and nothing is created.
									if (!isFinishing()) {
										new AlertDialog.Builder(
												EndingCallByMismatchPhoneActivity.this)
												.setTitle(
														LanguageManager
																.translate("tips"))
												.setMessage(
														LanguageManager
																.translate("account")
																+ "："
																+ "<"
																+ accountNameValue
																+ ">"
																+ LanguageManager
																		.translate("existingDoYouNeedCreateNewCustomer"))
												.setPositiveButton(
														LanguageManager
																.translate("yes"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// Yes ignores the found account and sends the typed
																// company and contact names, the same call as the
																// no-match case below.
																createActivity(
																		null,
																		accountName,
																		null,
																		contactName,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));
															}

														})
												.setNegativeButton(
														LanguageManager
																.translate("no"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// No keeps the found account and goes on to look for
																// the contact within it, passing the account's id.
																queryContact(
																		contactName,
																		accountId,
																		accountName,
																		phoneNumber);

															}
														}).show();
									}

								} else {

									if (!isFinishing()) {
										new AlertDialog.Builder(
												EndingCallByMismatchPhoneActivity.this)
												.setTitle(
														LanguageManager
																.translate("tips"))
												.setMessage(
														LanguageManager
																.translate("account")
																+ "："
																+ "<"
																+ accountNameValue
																+ ">"
																+ LanguageManager
																		.translate("existingDoYouNeedCreateNewCustomer"))
												.setPositiveButton(
														LanguageManager
																.translate("yes"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {

																// Yes with no contact name sends only the typed
																// company name.
																createActivity(
																		null,
																		accountName,
																		null,
																		null,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));
															}

														})
												.setNegativeButton(
														LanguageManager
																.translate("no"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// No links the activity to the found account by id
																// alone; no names are sent.
																createActivity(
																		accountId,
																		null,
																		null,
																		null,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));
															}
														}).show();
									}

								}

							} else {
								/* Account Inexistence */

								if (contactName != null) {
									// The same as Click Yes on
									// existingDoYouNeedCreateNewCustomerDialog.
									// Create new Account and new contact.
									createActivity(null, accountName, null,
											contactName, phoneNumber,
											gatherData("activity"),
											gatherData("contact"),
											gatherData("account"));

								} else {
									// The same as Click Yes on
									// existingDoYouNeedCreateNewCustomerDialog.
									// Just create new Account.
									createActivity(null, accountName, null,
											null, phoneNumber,
											gatherData("activity"),
											gatherData("contact"),
											gatherData("account"));

								}

							}

						}
					}

				});

	}

	/**
	 * Second step after queryAccount, or the first step when only a contact name was entered, in
	 * which case accountId and accountName are null. With an accountId the search is limited to
	 * that account; without one, any contact whose name contains the text matches.
	 */
	private void queryContact(final String contactName, // input
			final String accountId, final String accountName, final String phoneNumber // input
	) {

		RequestParams params = new RequestParams();

		params.put("firstResult", "0");
		params.put("maxResults", "1");
		params.put("entityName", "Contact");
		params.put("fieldNames",
				"contactId@@@contactName@@@accountId@@@mobilePhone");

		// For example, name "Li" and account id "A1" give (contactName like '%Li%') and (accountId
		// = 'A1').
		if (accountId != null) {
			params.put("criteria",
					String.format(contactAccountCriteriaTemplate,
							escapeCriteriaValue(contactName),
							escapeCriteriaValue(accountId)));
		} else {
			params.put("criteria",
					String.format(contactNameCriteriaTemplate,
							escapeCriteriaValue(contactName)));
		}

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {

						LogUtils.log("AsyncHttpClient", responseBody);

						if (JsonUtils.hasError(responseBody)) {

							ToastUtils.showToast(
									EndingCallByMismatchPhoneActivity.this,
									JsonUtils
											.getErrorMessage(responseBody,
													""));

						} else {

							DynamicListViewJsonEntity jsonEntity = parseListView(responseBody);

							List<Map<String, String>> contractDataList = jsonEntity
									.getData();

							// As with accounts, only the first contact whose name contains the
							// text is considered.
							if (contractDataList.size() > 0) {

								Map<String, String> contractDataCurrentRow;
								contractDataCurrentRow = contractDataList
										.get(0);

								final String existingContactName = contractDataCurrentRow
										.get("contactName");
								final String contactId = contractDataCurrentRow
										.get("contactId");
								final String accountIdRef = contractDataCurrentRow
										.get("accountId");
								// The "accountId-value" entry is read separately from "accountId",
								// and it is the one used when linking to the found contact in the
								// dialog below.
								final String accountIdValue = contractDataCurrentRow
										.get("accountId-value");
								String mobilePhone = contractDataCurrentRow
										.get("mobilePhone");

								// Contact Existing
								if (accountId != null) {
									// Create activity on the existing contact
									// under the given account.
									createActivity(accountId, null, contactId,
											null, phoneNumber,
											gatherData("activity"),
											gatherData("contact"),
											gatherData("account"));

								} else {

									// No account is known here: Yes creates a contact with the
									// typed name, and No links the found contact and its account.
									if (!isFinishing()) {
										new AlertDialog.Builder(
												EndingCallByMismatchPhoneActivity.this)
												.setTitle(
														LanguageManager
																.translate("tips"))
												.setMessage(
														String.format(
																LanguageManager
																		.translate("contactExistingDoYouNeedCreate"),
																existingContactName))
												.setPositiveButton(
														LanguageManager
																.translate("yes"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// Create new contact.
																createActivity(
																		null,
																		null,
																		null,
																		contactName,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));
															}

														})
												.setNegativeButton(
														LanguageManager
																.translate("no"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// Use the existing contact.
																createActivity(
																		accountIdValue,
																		null,
																		contactId,
																		null,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));
															}
														}).show();
									}

								}

							} else {
								/* Contact Inexistence */

								if (accountId != null) {

									// The account exists but has no matching contact: Yes sends
									// both typed names with no ids, and No adds the typed contact
									// under the existing account id.
									if (!isFinishing()) {
										new AlertDialog.Builder(
												EndingCallByMismatchPhoneActivity.this)
												.setTitle(
														LanguageManager
																.translate("tips"))
												.setMessage(
														String.format(
																LanguageManager
																		.translate("accountExistingButContactInexistence"),
																accountName,
																contactName))
												.setPositiveButton(
														LanguageManager
																.translate("yes"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// Create new
																// Account and
																// new contact.
																createActivity(
																		null,
																		accountName,
																		null,
																		contactName,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));

															}

														})
												.setNegativeButton(
														LanguageManager
																.translate("no"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																// Create new
																// contact under
																// existing
																// account.
																createActivity(
																		accountId,
																		null,
																		null,
																		contactName,
																		phoneNumber,
																		gatherData("activity"),
																		gatherData("contact"),
																		gatherData("account"));
															}
														}).show();
									}

								} else {
									// Create new contact.
									createActivity(null, null, null,
											contactName, phoneNumber,
											gatherData("activity"),
											gatherData("contact"),
											gatherData("account"));
								}

							}

						}

					}

				});

	}

	/**
	 * Deserializes the whole response through a TypeToken; a body that is not valid JSON makes
	 * Gson throw, and nothing in this method catches it.
	 */
	private DynamicListViewJsonEntity parseListView(String jsonStr) {

		DynamicListViewJsonEntity result = null;

		Type type = new TypeToken<DynamicListViewJsonEntity>() {
		}.getType();

		Gson gson = new Gson();
		result = gson.fromJson(jsonStr, type);

		return result;

	}

	/**
	 * Handles the return button, the submit button and the two add-field buttons; other ids fall
	 * to the default case and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ending_call_bymismatch_phone_activity_btn_return:
			finish();
			
			// The return button finishes without ActivityTransitions.applyExitTransition, unlike
			// the back-key path in onKeyDown.
			if (onBackKeyDownFlag != null
					&& "hideAppWindow".equals(onBackKeyDownFlag)) {
				// check the scene, if need to hide the floating dialog.
				VelnoRelCallReceiver.handleActivityBackPress(this);
			}
			
			break;

		case R.id.ending_call_bymismatchphone_activity_btn_submit:

			// Names are used as typed, without trimming, so a name made only of spaces counts as
			// filled.
			String companyName = companyNameInput.getText().toString();
			String contactName = contactNameInput.getText().toString();
			String phoneNumber = this.phoneNumber;

			LogUtils.log("value==", companyName + "==" + contactName + "=="
					+ phoneNumber);

			// Both filled: search accounts first, then possibly contacts. Only a contact: search
			// contacts with no account. Only a company: search accounts with a null contact. Both
			// empty: no branch matches, nothing is sent and no message appears.
			if (!companyName.equals("") && !contactName.equals("")) {

				queryAccount(companyName, contactName, phoneNumber);

			} else if (companyName.equals("") && !contactName.equals("")) {

				queryContact(contactName, null, null, phoneNumber);

			} else if (!companyName.equals("") && contactName.equals("")) {

				queryAccount(companyName, null, phoneNumber);

			}

			break;
		case R.id.ending_call_bymismatch_phone_activity_alchemist_iv:

			// The 'which' index in the click handler counts positions in this list, so the case
			// numbers must follow the order of the add calls.
			final List<String> homePhoneDataList = new ArrayList<String>();
			homePhoneDataList.add(LanguageManager
					.translate("homeTelephone"));

			new AlertDialog.Builder(this)
					.setTitle(LanguageManager.translate("add"))
					.setItems(
							homePhoneDataList
									.toArray(new String[0]),
							new DialogInterface.OnClickListener() {
								// Choosing the item shows the home phone row and its divider line;
								// choosing it again leaves them visible.
								public void onClick(DialogInterface dialog,
										int which) {
									// The 'which' argument contains the index
									// position
									// of the selected item
									switch (which) {
									case 0:
										// homePhone
										View homePhone_gone = findViewById(R.id.ending_call_bymismatch_phone_activity_homephone_gone);
										View homePhone_gone_line = findViewById(R.id.ending_call_bymismatch_phone_activity_homephone_gone_line);
										homePhone_gone.setVisibility(View.VISIBLE);
										homePhone_gone_line.setVisibility(View.VISIBLE);
										break;
									default:
										break;
									}
									
									LogUtils.log("whichField", ""+which);
								}
							})
					.setNegativeButton(LanguageManager.translate("btnCancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			
			break;
		case R.id.ending_call_bymismatch_phone_activity_add_other_title_iv:

			// Positions are 0 QQ, 1 weibo, 2 mailbox, 3 address, and the cases in the click
			// handler below must match this order.
			final List<String> dataList = new ArrayList<String>();
			dataList.add(LanguageManager
					.translate("qq"));
			dataList.add(LanguageManager
					.translate("weibo"));
			dataList.add(LanguageManager
					.translate("mailbox"));
			dataList.add(LanguageManager
					.translate("address"));

			new AlertDialog.Builder(this)
					.setTitle(LanguageManager.translate("add"))
					.setItems(
							dataList
									.toArray(new String[0]),
							new DialogInterface.OnClickListener() {
								// Each case shows one field row and its divider line; an index
								// outside 0 to 3 only logs.
								public void onClick(DialogInterface dialog,
										int which) {
									// The 'which' argument contains the index
									// position
									// of the selected item
									switch (which) {
									case 0:
										// QQ
										View QQ_gone = findViewById(R.id.ending_call_bymismatch_phone_activity_QQ_gone);
										View QQ_gone_line = findViewById(R.id.ending_call_bymismatch_phone_activity_QQ_gone_line);
										QQ_gone.setVisibility(View.VISIBLE);
										QQ_gone_line.setVisibility(View.VISIBLE);
										break;
									case 1:
										// weibo
										View weibo_gone = findViewById(R.id.ending_call_bymismatch_phone_activity_weibo_gone);
										View weibo_gone_line = findViewById(R.id.ending_call_bymismatch_phone_activity_weibo_gone_line);
										weibo_gone.setVisibility(View.VISIBLE);
										weibo_gone_line.setVisibility(View.VISIBLE);
										break;
									case 2:
										// email
										View email_gone = findViewById(R.id.ending_call_bymismatch_phone_activity_email_gone);
										View email_gone_line = findViewById(R.id.ending_call_bymismatch_phone_activity_email_gone_line);
										email_gone.setVisibility(View.VISIBLE);
										email_gone_line.setVisibility(View.VISIBLE);
										break;
									case 3:
										// address
										View address_gone = findViewById(R.id.ending_call_bymismatch_phone_activity_address_gone);
										View address_gone_line = findViewById(R.id.ending_call_bymismatch_phone_activity_address_gone_line);
										address_gone.setVisibility(View.VISIBLE);
										address_gone_line.setVisibility(View.VISIBLE);
										break;
									default:
										break;
									}
									
									LogUtils.log("whichField", ""+which);
								}
							})
					.setNegativeButton(LanguageManager.translate("btnCancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the JSON string named by the argument, "activity", "contact" or "account"; any other
	 * value gives "{}". Fields are read when this is called, at the final create step, and empty
	 * fields are sent as empty strings rather than left out.
	 */
	private String gatherData(String fabricateTarget) {

		JSONObject dataJson = new JSONObject();

		try {
			if ("activity".equals(fabricateTarget)) {

				// Every activity filed from this screen gets systemTypeCode "1" and finished "1".
				dataJson.put("systemTypeCode", String.valueOf(1));
				dataJson.put("finished", "1");
				dataJson.put("content", contentInput.getText().toString());
				dataJson.put("startTime", this.beginTime);

			} else if ("contact".equals(fabricateTarget)) {

				dataJson.put("QQ", qqInput.getText().toString());
				dataJson.put("weibo", weiboInput.getText().toString());
				dataJson.put("email", emailInput.getText().toString());
				
				// This is the inverse of the prefill in initViews: the field not holding
				// the call's number is the one collected, so the call's own number is not sent
				// again in the contact data.
				if(StringUtils.isValidPhone(this.phoneNumber)){
					dataJson.put("phone", phoneInput.getText().toString());
					dataJson.put("homePhone", homePhoneInput.getText().toString());
				}else{
					dataJson.put("mobilePhone", mobilePhoneInput.getText().toString());
					dataJson.put("homePhone", homePhoneInput.getText().toString());
				}
				dataJson.put("address", addressInput.getText().toString());

			} else if ("account".equals(fabricateTarget)) {

				// The address is sent in both the contact data and the account data.
				dataJson.put("address", addressInput.getText().toString());

			}

		} catch (JSONException e) {
			// On a put failure the error is logged and the keys added so far are still returned.
			LogUtils.logError("EndingCallByMismatchPhoneActivity::gatherData",
					e.getMessage());
		}

		return dataJson.toString();

	}

	/**
	 * Handles the back key only when the flag is "hideAppWindow": it closes the screen with the
	 * exit transition, notifies VelnoRelCallReceiver and consumes the key. Every other key, and
	 * back without the flag, goes to the base implementation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean readyToReturnFlag = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (onBackKeyDownFlag != null
					&& "hideAppWindow".equals(onBackKeyDownFlag)) {

				// close current activity.
				this.finish();

				// Called straight after finish so the exit animation applies to this close.
				ActivityTransitions.applyExitTransition(this);

				// check the scene, if need to hide the floating dialog.
				VelnoRelCallReceiver.handleActivityBackPress(this);

				readyToReturnFlag = true;
			}
		}

		if (readyToReturnFlag) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
