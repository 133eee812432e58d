/*
 * Collects calendar event filter choices and returns them to the caller as one criteria string
 * under the "filterData" extra. Status rows (all, unfinished, finished) are plain flags. Event
 * type rows are inflated from the menu fetched by loadTypeMenu, each with its own
 * ToggleClickListener, and their state is kept in systemTypeChecked, keyed by type code. The
 * include-tasks switch, the type rows and the owner picked in SelectAddressBookContactActivity all
 * feed buildFilterString on save. A row's label text links it to its code through labelToCode.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarEventFilterActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Starts true with its check shown; checking any single type clears it, and only
	 * selectAllTypes sets it again.
	 */
	private Boolean allTypesSelected = true;

	/**
	 * The status flags start at "all"; unfinishedSelected and finishedSelected can both end up
	 * false with "all" off, which leaves no status clause.
	 */
	private Boolean allStateSelected = true;

	private Boolean finishedSelected = false;

	private Boolean unfinishedSelected = false;

	/**
	 * Mirrors the include-tasks switch; when true, type code 4 is added to the type clause.
	 */
	private Boolean includeTaskType = false;

	private ImageView backButton;

	private Button saveButton;

	private LinearLayout systemCodeLayout;

	private FlatSwitch includeTasksSwitch;

	private RelativeLayout allStyleLayout;

	private RelativeLayout allStateLayout;

	private RelativeLayout unfinishedStateLayout;

	private RelativeLayout finishedStateLayout;

	private ImageView allStyleImage;

	private ImageView allStateImage;

	private ImageView unfinishedStateImage;

	private ImageView finishedStateImage;

	private TextView belongToUserView;

	/**
	 * userId of the chosen owner, or null; it is substituted into the filter string on save.
	 */
	private String owningUser;

	/**
	 * Maps each type code (menuURL as text) to whether its row is checked; every fetched code is a
	 * key, so the key set is the full list of types.
	 */
	private Map<String, Boolean> systemTypeChecked = new HashMap<String, Boolean>();

	private List<CreateEventItemInfo> menuItems = new ArrayList<CreateEventItemInfo>();

	/**
	 * Maps row label text to type code; a later menu item with the same label overwrites the
	 * earlier code.
	 */
	private Map<String, String> labelToCode = new HashMap<String, String>();

	/**
	 * Keyed by each row's label view, so selectAllTypes can reach that row's icon and its row
	 * view.
	 */
	private Map<TextView, ImageView> labelToIcon = new HashMap<TextView, ImageView>();

	private Map<TextView, View> labelToRow = new HashMap<TextView, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_event_custom_filter_layout);
		backButton = (ImageView) findViewById(R.id.calendar_event_filter_backbtn);
		saveButton = (Button) findViewById(R.id.calendar_event_filter_activity_save_btn);
		includeTasksSwitch = (FlatSwitch) findViewById(R.id.calendar_event_filter_isinclude_tasks_swith);
		systemCodeLayout = (LinearLayout) findViewById(R.id.calendar_event_filter_systemcode_layout);
		allStyleLayout = (RelativeLayout) findViewById(R.id.calendar_event_filter_all_style_lay);
		allStyleImage = (ImageView) findViewById(R.id.calendar_event_filter_all_style_img);
		allStateLayout = (RelativeLayout) findViewById(R.id.calendar_event_filter_all_state_lay);
		unfinishedStateLayout = (RelativeLayout) findViewById(R.id.calendar_event_filter_unfinished_state_lay);
		finishedStateLayout = (RelativeLayout) findViewById(R.id.calendar_event_filter_finished_state_lay);
		allStateImage = (ImageView) findViewById(R.id.calendar_event_filter_all_state_img);
		unfinishedStateImage = (ImageView) findViewById(R.id.calendar_event_filter_unfinished_state_img);
		finishedStateImage = (ImageView) findViewById(R.id.calendar_event_filter_finished_state_img);
		belongToUserView = (TextView) findViewById(R.id.belongtousername);

		TextView title = (TextView) findViewById(R.id.calendar_event_filter_top_title);
		TextView stateLabel = (TextView) findViewById(R.id.calendar_event_filter_state_label);
		TextView allState = (TextView) findViewById(R.id.calendar_event_filter_all_state_tv);
		TextView finishState = (TextView) findViewById(R.id.calendar_event_filter_finished_state_tv);
		TextView unfinishState = (TextView) findViewById(R.id.calendar_event_filter_unfinished_state_tv);
		TextView typeLabel = (TextView) findViewById(R.id.calendar_event_filter_type_label);
		TextView allType = (TextView) findViewById(R.id.calendar_event_filter_all_type_tv);
		TextView ownerLabel = (TextView) findViewById(R.id.calendar_event_filter_owning_user_label);
		TextView taskLabel = (TextView) findViewById(R.id.calendar_event_filter_contain_task_label);

		title.setText(LanguageManager.translate("filting"));
		saveButton.setText(LanguageManager.translate("btnConfirm"));
		stateLabel.setText(LanguageManager.translate("status"));
		allState.setText(LanguageManager.translate("all"));
		unfinishState.setText(LanguageManager.translate("unfinished"));
		finishState.setText(LanguageManager.translate("finished"));
		typeLabel.setText(LanguageManager.translate("type"));
		allType.setText(LanguageManager.translate("all"));
		ownerLabel.setText(LanguageManager.translate("owningUser"));
		taskLabel.setText(LanguageManager.translate("containTask"));
		// backButton bind event listeners
		backButton.setOnClickListener(this);
		// saveButton bind confirm event
		saveButton.setOnClickListener(this);
		// now bind event listeners
		allStyleLayout.setOnClickListener(this);
		includeTasksSwitch.setOnClickListener(this);
		allStateLayout.setOnClickListener(this);
		unfinishedStateLayout.setOnClickListener(this);
		finishedStateLayout.setOnClickListener(this);
		// Set before the listener is registered, so the initial false state fires no callback and
		// includeTaskType keeps its default.
		includeTasksSwitch.setChecked(false);
		includeTasksSwitch.setOnCheckedChangeListener(this);
		// Opens the single-selection contact picker on finger down with request code 1001;
		// returning false lets the touch continue to the view's normal handling.
		belongToUserView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(CalendarEventFilterActivity.this,
							SelectAddressBookContactActivity.class);
					intent.putExtra("selectfromActivity", "EventActivity");
					intent.putExtra("selectParam", "SingleSelection");
					CalendarEventFilterActivity.this.startActivityForResult(
							intent, 1001);
				}
				return false;
			}

		});

		// Type rows exist only after this asynchronous request succeeds; saving earlier yields no
		// type codes.
		loadTypeMenu();
	}

	/**
	 * Does nothing if "all" is already on. Otherwise it hides every row icon, clears every code
	 * and gives each row a new listener set to unchecked, because each listener keeps its own
	 * checked flag, which would otherwise stay stale.
	 */
	private void selectAllTypes() {
		if (!allTypesSelected) {
			allStyleImage.setVisibility(View.VISIBLE);
			allTypesSelected = true;
			for (TextView label : labelToRow.keySet()) {
				labelToIcon.get(label).setVisibility(View.GONE);
				systemTypeChecked.put(
						labelToCode.get(label.getText().toString()), false);
				labelToRow.get(label).setOnClickListener(
						new ToggleClickListener(label, labelToIcon.get(label),
								false));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.calendar_event_filter_backbtn:
			this.finish();
			break;
		case R.id.calendar_event_filter_activity_save_btn:
			// The filter string is built from the current flags at save time; the back button
			// leaves with no result.
			String filterData = this.buildFilterString();
			Intent intent = new Intent();
			intent.putExtra("filterData", filterData);
			this.setResult(this.RESULT_OK, intent);
			this.finish();
			break;
		case R.id.calendar_event_filter_all_state_lay:
			// Choosing all clears both specific states; tapping it again while it is already on
			// changes nothing.
			if (!allStateSelected) {
				allStateImage.setVisibility(View.VISIBLE);
				allStateSelected = true;
				unfinishedStateImage.setVisibility(View.GONE);
				unfinishedSelected = false;
				finishedStateImage.setVisibility(View.GONE);
				finishedSelected = false;
			}
			break;
		case R.id.calendar_event_filter_unfinished_state_lay:
			// Unchecking a specific state never turns "all" back on, so unticking both leaves no
			// state selected and no state clause.
			if (unfinishedSelected) {
				unfinishedStateImage.setVisibility(View.GONE);
				unfinishedSelected = false;
			} else {
				unfinishedStateImage.setVisibility(View.VISIBLE);
				unfinishedSelected = true;

				// Checking a specific state clears "all"; the finished branch below does the same.
				if (allStateSelected) {
					allStateImage.setVisibility(View.GONE);
					allStateSelected = false;
				}
			}
			break;
		case R.id.calendar_event_filter_finished_state_lay:
			if (finishedSelected) {
				finishedStateImage.setVisibility(View.GONE);
				finishedSelected = false;
			} else {
				finishedStateImage.setVisibility(View.VISIBLE);
				finishedSelected = true;

				if (allStateSelected) {
					allStateImage.setVisibility(View.GONE);
					allStateSelected = false;
				}
			}
			break;
		case R.id.calendar_event_filter_all_style_lay:
			selectAllTypes();
			break;
		}
	}

	/**
	 * Joins the state clause, the type clause and an owner clause with " and ". For unfinished
	 * only, type 1 checked, tasks off and owner u7, the result is "(finished = 0) and
	 * (systemTypeCode {in (1)}) and (owningUser='u7')".
	 */
	private String buildFilterString() {
		String str = "";

		// 任务状态字符串
		String taskState = "";
		// 如果是全部或者是未完成/完成都选中则会查出状态为全部
		if (allStateSelected || (finishedSelected && unfinishedSelected)) {
			taskState = "(finished = 0 or finished = 1)";
		} else if (finishedSelected) {
			taskState = "(finished = 1)";
		} else if (unfinishedSelected) {
			taskState = "(finished = 0)";
		}

		String typeStr = this.buildSystemTypeClause();

		// 状态和类型条件都不为空时，需要使用AND来连接
		if (typeStr != "" && taskState != "") {
			str = taskState + " and " + typeStr;
		} else {
			str = taskState + typeStr;
		}
		//如果不为空 
		if (owningUser!=null && !owningUser.equals("")){
			//字符串追加
			if (!str.isEmpty()){
				// The placeholder is filled by String.format on return; when no owner is set the
				// string has no placeholder, and the extra argument is ignored.
				str+=" and (owningUser='%s')";
			}else{
				str+="(owningUser='%s')";
			}
		}
		// print such string "(finished = 0) and
		// (systemTypeCode {in (4,1,2)})"
		return String.format(str, this.owningUser);
	}

	/**
	 * Lists the checked codes, or every fetched code while "all" is on, each followed by a comma.
	 * With tasks on, 4 is appended after that last comma; with tasks off, the last comma is cut.
	 * For codes 1 and 2 this gives "(systemTypeCode {in (1,2,4)})" or "(systemTypeCode {in
	 * (1,2)})". With no codes the result is "(systemTypeCode = 4)" if tasks are on, and empty
	 * otherwise. Code order follows HashMap iteration, not menu order.
	 */
	private String buildSystemTypeClause() {
		String temp = "";
		for (String key : systemTypeChecked.keySet()) {
			if (allTypesSelected) {
				temp += key + ",";
			} else {
				if (systemTypeChecked.get(key)) {
					temp += key + ",";
				}
			}
		}
		String types = "";
		if (temp.length() > 0) {
			// 一般字符拼装
			String tem;
			if (includeTaskType) {
				tem = "(systemTypeCode {in " + "(" + temp + "4)})";
			} else {
				tem = "(systemTypeCode {in " + "("
						+ temp.substring(0, temp.length() - 1) + ")})";
			}
			types += tem;
		} else {
			if (includeTaskType) {
				types += "(systemTypeCode = 4)";
			}
		}

		return types;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the type menu as a JSON array of CreateEventItemInfo and adds one unchecked row per
	 * item to systemCodeLayout, registering it in all four maps; an error response only shows a
	 * toast and adds no rows.
	 */
	private void loadTypeMenu() {
		HttpUtils.post("mobileApp/getEventNavMenu", null,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(CalendarEventFilterActivity.this,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
							return;
						}
						Gson gson = new Gson();
						Type listType = new TypeToken<List<CreateEventItemInfo>>() {
						}.getType();
						menuItems = gson.fromJson(response, listType);
						// loop menu item and add
						// view to systemCodeLayout

						for (CreateEventItemInfo item : menuItems) {
							View view = LayoutInflater.from(
									CalendarEventFilterActivity.this).inflate(
									R.layout.add_calendar_event_system_lay,
									null);
							RelativeLayout relative = (RelativeLayout) view
									.findViewById(R.id.add_calendar_event_filter_system_lay);
							TextView label = (TextView) view
									.findViewById(R.id.add_calendar_event_filter_custom_system_tv);
							ImageView img = (ImageView) view
									.findViewById(R.id.add_calendar_event_filter_custom_system_img);
							label.setText(item.getMenuLabel());
							// 点击切换该类型的选中状态
							view.setOnClickListener(new ToggleClickListener(
									label, img, false));
							systemCodeLayout.addView(view);

							// Every type starts unchecked while "all" is on, and
							// buildSystemTypeClause still includes it through allTypesSelected.
							systemTypeChecked.put(
									String.valueOf(item.getMenuURL()), false);
							labelToCode.put(String.valueOf(item.getMenuLabel()),
									String.valueOf(item.getMenuURL()));
							labelToIcon.put(label, img);
							labelToRow.put(label, view);

						}

					}

				});
	}

	/**
	 * Click handler for one type row; it holds that row's own checked flag and finds the row's
	 * code through the label's current text.
	 */
	class ToggleClickListener implements View.OnClickListener {

		private boolean checked = false;

		private TextView label;
		private ImageView icon;

		public ToggleClickListener(TextView label, ImageView icon,
				boolean checked) {
			this.label = label;
			this.icon = icon;
			this.checked = checked;
		}

		@Override
		public void onClick(View view) {
			// Unchecking the last type does not restore "all", so with no types checked and "all"
			// off the type clause is empty unless tasks are included.
			if (checked) {
				// 去掉选中状态
				icon.setVisibility(View.GONE);
				checked = false;
				systemTypeChecked.put(
						labelToCode.get(label.getText().toString()), false);
			} else {
				// 选中
				icon.setVisibility(View.VISIBLE);
				checked = true;
				systemTypeChecked.put(
						labelToCode.get(label.getText().toString()), true);
				// 取消“全部”类型的选中
				if (allTypesSelected) {
					allStyleImage.setVisibility(View.GONE);
					allTypesSelected = false;
				}
			}
		}

	}

	/**
	 * Only the include-tasks switch is registered here, so any other id is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.calendar_event_filter_isinclude_tasks_swith:
			if (isChecked) {
				includeTaskType = true;
			} else {
				includeTaskType = false;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The picker returns its choice as a JSON list under "list". Only the first contact is
		// used, and an empty list clears both the owner and its label.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			String jsonString = intent.getStringExtra("list");

			Gson gson = new Gson();
			List<ContactBean> contactList = gson.fromJson(jsonString,
					new TypeToken<List<ContactBean>>() {
					}.getType());
			if (contactList.size() > 0) {
				ContactBean bean = contactList.get(0);
				owningUser = bean.getUserId();
				belongToUserView.setText(bean.getDisplayName());
			} else {
				owningUser = null;
				belongToUserView.setText("");
			}
		}
	}

}
