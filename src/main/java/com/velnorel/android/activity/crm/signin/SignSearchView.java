/*
 * Builds a sign-in search panel where the user picks a person, a start and end time and an
 * unnormalSearch flag, then opens SignFragmentSearchResultActivity with those values as extras.
 * The constructor first sends an asynchronous privilege request. It then inflates the layout,
 * fills the defaults (the first of the current month up to today, and the logged-in user) and
 * wires the listeners. The person picker is started through the context with
 * startActivityForResult, so the host Activity must pass that result on to handlePickedContacts.
 * The chosen person is used only when canRead is true, which is set only when the privilege
 * response arrives; until then a search runs for the logged-in user.
 */
package com.velnorel.android.activity.crm.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.approval.SelectApproverActivity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SignSearchView {

	/**
	 * rootView belongs to this instance, so getRootView returns the layout this instance inflated.
	 */
	private View rootView;

	/**
	 * Used for inflation, toasts and intents; it must be an Activity, because the person click
	 * casts it to one in order to start the picker.
	 */
	private Context context;

	private RelativeLayout topBar;
	private TextView personText;
	private TextView startTimeText;
	private TextView endTimeText;
	private LinearLayout personView;
	private LinearLayout unnormalSearchView;
	private ImageView unnormalSearchImg;

	private Button searchButton;

	private IconDrawable iconDrawable;

	/**
	 * Defaults to the logged-in user's id and is replaced by handlePickedContacts; it is sent only
	 * on the canRead search path.
	 */
	private String personId;
	private String personName;
	/**
	 * startDate and endDate only seed the two time labels; the search reads the start label's text
	 * and sends endDateParam as the end.
	 */
	private String startDate;
	private String endDate;
	private String endDateParam;
	private boolean unnormalSearch = false;

	/**
	 * All three stay false until the privilege response sets them; only canRead changes behaviour
	 * here.
	 */
	private boolean canCreate = false;
	private boolean canRead = false;
	private boolean canDelete = false;

	public SignSearchView(Context context) {
		this.context = context;

		// The request is sent before the layout exists, but its callback writes to personText,
		// which the next lines assign.
		checkPrivileges();

		rootView = LayoutInflater.from(context).inflate(
				R.layout.sign_search_activity, null);

		topBar = (RelativeLayout) rootView.findViewById(R.id.sign_setting_activity_top);
		personText = (TextView) rootView.findViewById(R.id.sign_search_activity_person_txt);
		startTimeText = (TextView) rootView.findViewById(R.id.sign_search_activity_star_time);
		endTimeText = (TextView) rootView.findViewById(R.id.sign_search_activity_end_time);
		personView = (LinearLayout) rootView.findViewById(R.id.sign_search_activity_person_view);
		unnormalSearchView = (LinearLayout) rootView.findViewById(R.id.sign_search_activity_unnormal_search_view);
		unnormalSearchImg = (ImageView)rootView.findViewById(R.id.sign_search_activity_unnormal_search_img);
		searchButton = (Button) rootView.findViewById(R.id.sign_search_activity_search_btn);
		// Starts with the empty-square glyph, which matches unnormalSearch being false.
		setIcon(unnormalSearchImg, IconGlyph.fa_square_o,R.color.third_dark_gray, 24, 122);

		TextView person_tv = (TextView)rootView.findViewById(R.id.sign_search_activity_personnel_tv);
		TextView date_from_tv = (TextView)rootView.findViewById(R.id.sign_search_activity_date_from_tv);
		TextView date_to_tv = (TextView)rootView.findViewById(R.id.sign_search_activity_date_to_tv);
		person_tv.setText(LanguageManager.translate("personnel"));
		date_from_tv.setText(LanguageManager.translate("mobileFromTo"));
		date_to_tv.setText(LanguageManager.translate("to"));
		searchButton.setText(LanguageManager.translate("startSearch"));
		
		topBar.setVisibility(View.GONE);

		// initDates must run before initDefaults, because initDefaults copies startDate and
		// endDate into the labels; in the other order the labels would get null.
		this.initDates();
		this.initDefaults();
		this.setListeners();

	}

	/**
	 * initialize return view of searching
	 */
	public View getRootView() {
		return rootView;
	}

	private void setListeners() {
		startTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PickerUtils.showDateTimeDialog(v.getContext(), false, new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String datetime) {
						// Only the label is updated, because the search reads the start time back
						// from this label.
						startTimeText.setText(datetime);
					}
				});

			}
		});
		endTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PickerUtils.showDateTimeDialog(v.getContext(), false, new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String datetime) {
						// Sets both the sent value and the label, so a picked end time is shown
						// exactly as it will be sent.
						endDateParam = datetime;
						endTimeText.setText(endDateParam);
					}
				});
			}
		});

		unnormalSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag and swaps the glyph between empty and checked square so
				// the icon matches the flag.
				if(unnormalSearch) {
					unnormalSearch = false;
					setIcon(unnormalSearchImg, IconGlyph.fa_square_o,R.color.third_dark_gray, 24, 122);
				} else {
					unnormalSearch = true;
					setIcon(unnormalSearchImg, IconGlyph.fa_check_square_o,R.color.third_dark_gray, 24, 122);
				}
			}
		});

		personText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1018 identifies this pick; the result comes back to the host
				// Activity, not to this view.
				Intent intent = new Intent(context,
						SelectApproverActivity.class);
				intent.putExtra("selectfromActivity", "ApprovalActivity");
				intent.putExtra("selectParam", "SignSelect");
				((Activity) context).startActivityForResult(intent, 1018);
			}
		});
		// click to search depending on the fields
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With read privilege, the person label must be non-empty, and personId (the
				// default user or the last pick) is searched.
				if (canRead) {
					if (personText.getText().toString() != null
							&& !"".equals(personText.getText().toString())) {
						Intent intent = new Intent();
						intent.setClass(context,
								SignFragmentSearchResultActivity.class);
						intent.putExtra("searchId", personId);
						intent.putExtra("searchStartDate", startTimeText.getText().toString());
						intent.putExtra("searchEndDate", endDateParam);
						intent.putExtra("unnormalSearch", unnormalSearch);
						context.startActivity(intent);
					} else {
						Toast.makeText(
								context,
								LanguageManager
										.translate("pleaseSelectThePersonToInquire"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Without read privilege, the search always targets the logged-in user,
					// whatever the person label shows.
					Intent intent = new Intent();
					intent.setClass(context,
							SignFragmentSearchResultActivity.class);
					intent.putExtra("searchId", WiseApplication.getUserId());
					intent.putExtra("searchStartDate", startTimeText.getText()
							.toString());
					intent.putExtra("searchEndDate", endDateParam);
					intent.putExtra("unnormalSearch", unnormalSearch);
					context.startActivity(intent);
				}
			}
		});

	}

	/**
	 * initialize selected person from addressbook
	 * 
	 * @param data
	 */
	public void handlePickedContacts(Intent data) {
		// The "list" extra holds a JSON array that Gson parses into ContactBean objects.
		String jsonStr = data.getStringExtra("list");
		Gson gson = new Gson();
		List<ContactBean> pickedContacts = gson.fromJson(jsonStr,
				new TypeToken<List<ContactBean>>() {
				}.getType());

		personName = new String();

		// When several contacts are picked, the last one wins; an empty list keeps the old
		// personId but clears the label.
		for (ContactBean contactBean : pickedContacts) {
			// set the display value of person by id or account
			personId = contactBean.getUserId();
			personName = contactBean.getDisplayName();
		}

		// set the display value of person
		personText.setText(personName);
	}

	/**
	 * check the sign in privileges
	 *  
	 */
	private void checkPrivileges() {
		List<Integer> pCodelist = new ArrayList<Integer>();
		pCodelist.add(Privileges.CREATE_ATTENDANCE.getCode());
		pCodelist.add(Privileges.READ_ATTENDANCE.getCode());
		pCodelist.add(Privileges.DELETE_ATTENDANCE.getCode());
		RequestParams params = new RequestParams();
		// The three privilege codes are sent as one JSON array under pCodeList.
		params.put("pCodeList", JsonUtils.toJson(pCodelist));
		HttpUtils.request(
				"mobileApp/checkPrivileges",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient",content);
						// On a server error the person label is disabled, so only the logged-in
						// user can be searched.
						if(JsonUtils.isError(content)){
							Toast.makeText(context, JsonUtils.getErrorMessage(content, ""), Toast.LENGTH_SHORT).show();
							personText.setEnabled(false);
						}else{
							Map<Integer,Boolean> value=JsonUtils.fromJson(content,new TypeToken<Map<Integer,Boolean>>(){});

							if(value!=null){
								// The response is a map from privilege code to boolean; three
								// fixed numeric keys are read from it.
								canCreate=value.get(60901);
								canRead=value.get(60902);
								canDelete=value.get(60904);
							}

							// The person label is clickable only with read privilege, which
							// matches the search branch above.
							if(canRead){
								personText.setEnabled(true);
							}else{
								personText.setEnabled(false);
							}
						}
					}
				});
	}

	/**
	 * Set the icon for the button
	 * 
	 * @param button
	 * @param code
	 * @param color
	 * @param size
	 * @param alpha
	 */
	private void setIcon(ImageView button, IconGlyph code, int color, int size, int alpha) {
		// Each call builds a fresh drawable; the field keeps only the most recent one.
		iconDrawable = new IconDrawable(context, code);
		iconDrawable.setColorRes(color).setSize(size).setAlpha(alpha);
		button.setImageDrawable(iconDrawable);
	}

	/**
	 * initialize default person and dates
	 * 
	 */
	private void initDefaults(){
		personId = WiseApplication.getUserId();
		// The default label shows the account, while a picked contact shows its display name.
		personName = WiseApplication.getUserAccount();
		
		personText.setText(personName);
		startTimeText.setText(startDate);
		endTimeText.setText(endDate);
	}

	/**
	 * initialize start and end time of searching
	 */
	private void initDates() {
		Calendar ca = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so index 2 gives "03", while index 10 (value 9 or more)
		// gives "11" with no padding.
		String monStr = "0" + (ca.get(Calendar.MONTH) + 1) + "";
		if (ca.get(Calendar.MONTH) >= 9) {
			monStr = (ca.get(Calendar.MONTH) + 1) + "";
		}
		// The day is padded to two digits: 5 gives "05", 12 stays "12".
		String dateStr = "0" + (ca.get(Calendar.DATE)) + "";
		if (ca.get(Calendar.DATE) >= 10) {
			dateStr = (ca.get(Calendar.DATE)) + "";
		}
		// The start date is always the first of the current month, so the default range runs from
		// there to today.
		startDate = ca.get(Calendar.YEAR) + "-" + monStr + "-" + "01";
		endDate = ca.get(Calendar.YEAR) + "-" + monStr + "-"
				+ dateStr;
		endDateParam = ca.get(Calendar.YEAR) + "-" + monStr + "-"
				+ dateStr + "1";
	}
	
}
