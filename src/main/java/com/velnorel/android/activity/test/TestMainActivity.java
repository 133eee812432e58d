/*
 * Builds a test statistics screen: it loads the statistics layout, moves a flat switch from a
 * second inflated layout into the content, and binds buttons that each start one of the test
 * screens. Tapping a tab (doClickT1 to doClickT3) only rebinds tabButton; the next tabButton tap
 * writes that tab's id on it and calls loadActivities, whose MainActivitiesCallback fills the
 * three stat views with the total, finished and open counts of the rows returned. The search field
 * opens EventSearchActivity instead of taking input.
 */
package com.velnorel.android.activity.test;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.event.EventSearchActivity;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.layout.components.MySpinner;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.TextStyleUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主页面
 */
public class TestMainActivity extends BaseActivity {

	// *********************************************************** //
	// UI 成员
	// *********************************************************** //
	private Button firstButton;
	private Button secondButton;
	/**
	 * Package-private, unlike the other views, so classes of this package can reach it.
	 */
	EditText searchEdit;
	private Button thirdButton;
	private Button fourthButton;
	private Button fifthButton;
	private Button sixthButton;
	private Button seventhButton;
	private Button eighthButton;
	private Button tabButton;
	private MySpinner categorySpinner;// 下拉框

	private TextView firstStatView;
	private TextView secondStatView;
	private TextView thirdStatView;

	private TextView shareTextView;
	private Button commentButton;
	private ImageView attachmentImage;

	AtomicInteger clickCounter;

	// *********************************************************** //
	// 重写父类方法
	// *********************************************************** //
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_activity_statistics_view);
		
		// The layout is inflated without a parent only to borrow its FlatSwitch; the minimum sizes
		// are given in dp and converted to pixels through DensityUtils.
		LinearLayout layout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.editable_component_flatswitch, null);
		FlatSwitch fs = (FlatSwitch) layout
				.findViewById(R.id.editable_flatswitch_active);
		
		fs.setSwitchMinHeight(DensityUtils.dpToPx(this, 25.0F));
		fs.setSwitchMinWidth(DensityUtils.dpToPx(this, 60.0F));
		// setClickable(false) stops the switch from handling taps as clicks.
		fs.setClickable(false);
		// The switch must leave its inflated parent first, because Android refuses to add a view
		// that already has a parent.
		layout.removeView(fs);
		
		// addContentView places the switch in addition to the layout set above, full width and
		// only as tall as its content.
		this.addContentView(fs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Each listener subclass fixes its target screen; the sixth and eighth also send
		// pageStatus NEWPAGE, which those screens need to load their layout, and without any
		// status they finish at once.
		firstButton = (Button) this.findViewById(R.id.firstButton);
		firstButton.setOnClickListener(new MainFirstButtonListener(this));

		secondButton = (Button) this.findViewById(R.id.secondButton);
		secondButton.setOnClickListener(new MainSecondButtonListener(this));

		searchEdit = (EditText) this.findViewById(R.id.searchView);
	
		// With focus turned off, the first tap fires the click listener instead of focusing the
		// field and raising the keyboard.
		searchEdit.setFocusable(false);
		searchEdit.setOnClickListener(new MainSearchFocusListener(this));

		thirdButton = (Button) this.findViewById(R.id.thirdButton);
		thirdButton.setOnClickListener(new MainThirdButtonListener(this));

		fourthButton = (Button) this.findViewById(R.id.fourthButton);
		fourthButton.setOnClickListener(new MainFourthButtonListener(this));

		fifthButton = (Button) this.findViewById(R.id.fifthButton);
		fifthButton.setOnClickListener(new MainFifthButtonListener(this));

		sixthButton = (Button) this.findViewById(R.id.sixthButton);
		sixthButton.setOnClickListener(new MainSixthButtonListener(this));

		seventhButton = (Button) this.findViewById(R.id.seventhButton);
		seventhButton.setOnClickListener(new MainSeventhButtonListener(this));

		eighthButton = (Button) this.findViewById(R.id.eighthButton);
		eighthButton.setOnClickListener(new MainEighthButtonListener2(this));
		
		categorySpinner = (MySpinner) this.findViewById(R.id.categorySpinner);
		
		// The first spinner entry is a dash padded with spaces, listed ahead of the six category
		// names.
		List<String> data = Arrays.asList("   -", "大学","中学", "小学","企业", "地区", "商业"); 
        categorySpinner.setData(data);  
        
		tabButton = (Button) this.findViewById(R.id.tabButton);

		firstStatView = (TextView) this.findViewById(R.id.firstStatView);
		secondStatView = (TextView)this.findViewById(R.id.secondStatView);
	    thirdStatView = (TextView) this.findViewById(R.id.thirdStatView);

		TextStyleUtils.applyStyle(firstStatView,secondStatView,thirdStatView);

		shareTextView = (TextView) this.findViewById(R.id.mainShareTextView);
		Drawable shareDrawable = new com.teldarel.font.IconDrawable(this,
				com.teldarel.font.IconFonts.IconGlyph.fa_share).setColor(Color.CYAN).setSize(24);
		// setCompoundDrawables uses the bounds the drawable already carries, unlike
		// setCompoundDrawablesWithIntrinsicBounds, so the icon's drawn size depends on those
		// bounds.
		shareTextView.setCompoundDrawables(shareDrawable, null,null,
				null);

		commentButton = (Button) this.findViewById(R.id.mainCommentButton);
		Drawable cmtDrawable = new com.teldarel.font.IconDrawable(this,
				com.teldarel.font.IconFonts.IconGlyph.fa_comments).setColor(Color.YELLOW).setSize(20);
		commentButton.setCompoundDrawables(cmtDrawable, null, null, null);

		attachmentImage = (ImageView) this
				.findViewById(R.id.mainAttachmentImage);
		Drawable nodeDrawable = new com.teldarel.font.IconDrawable(this,
				com.teldarel.font.IconFonts.IconGlyph.fa_paperclip).setColor(Color.RED).setSize(20);
		attachmentImage.setImageDrawable(nodeDrawable);
		
	}

	// *********************************************************** //
	// Tab选项切换
	// *********************************************************** //

	public void doClickT1(View paramView) {
		// The three tab handlers differ only in the id they pass; their public void (View) shape
		// is the one an android:onClick attribute needs.
		setTabListener("T1");
	}

	public void doClickT2(View paramView) {
		setTabListener("T2");
	}

	public void doClickT3(View paramView) {
		setTabListener("T3");
	}

	/**
	 * 动态赋予事件
	 * 
	 * @param tabIdStr
	 */
	public void setTabListener(final String tabIdStr) {
		// Each call replaces tabButton's listener, so only the last tab chosen counts; nothing
		// loads until tabButton itself is tapped, and before any tab is chosen this code gives it
		// no listener.
		tabButton.setOnClickListener(new MainTabClickListener(this, tabIdStr));
	}

	// *********************************************************** //
	// 加载列表数据
	// *********************************************************** //
	final void loadActivities() {
		RequestParams params = new RequestParams();

		// Asks for the first 20 rows (firstResult 0, maxResults 20) with the listed fields joined
		// by @@@.
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", "Activity");
		params.put(
				"fieldNames",
				"contactId@@@accountId@@@location@@@content@@@finished@@@createdOn@@@systemTypeCode"
						+ "@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl"
						+ "@@@reminderTime@@@owningUser@@@endTime@@@commentCount"
						+ "@@@todoCount@@@taskCount@@@attachmentCount@@@locationData@@@principalId");

		// (1=1) matches every Activity record, and the order clause asks for the newest createdOn
		// first, so the 20 rows are the most recent.
		String criteriaStr = " (1=1) order by createdOn desc ";
		params.put("criteria", criteriaStr);

		ApiClient.post("mobileApp/queryListView", params,
				new MainActivitiesCallback(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; returning true still lets the menu be shown.
		return true;
	}

	/**
	 * The eight buttons open the other test screens, in the order of their names.
	 */
	static class TestScreenButtonListener implements View.OnClickListener {
		private final TestMainActivity activity;
		private final Class<?> screen;
		private final String pageStatus;

		TestScreenButtonListener(TestMainActivity activity, Class<?> screen, String pageStatus) {
			this.activity = activity;
			this.screen = screen;
			this.pageStatus = pageStatus;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, screen);
			// The extra is added only when a status was given; the screens that check pageStatus
			// finish when it is missing.
			if (pageStatus != null) {
				intent.putExtra("pageStatus", pageStatus);
			}
			activity.startActivity(intent);
		}
	}

	static class MainFirstButtonListener extends TestScreenButtonListener {
		MainFirstButtonListener(TestMainActivity activity) {
			super(activity, LayoutSampleActivity.class, null);
		}
	}

	static class MainSecondButtonListener extends TestScreenButtonListener {
		MainSecondButtonListener(TestMainActivity activity) {
			super(activity, TestCustomizableLayoutActivity.class, null);
		}
	}

	static class MainThirdButtonListener extends TestScreenButtonListener {
		MainThirdButtonListener(TestMainActivity activity) {
			super(activity, TestCustomizableListActivity.class, null);
		}
	}

	static class MainFourthButtonListener extends TestScreenButtonListener {
		MainFourthButtonListener(TestMainActivity activity) {
			super(activity, TestDialogActivity.class, null);
		}
	}

	static class MainFifthButtonListener extends TestScreenButtonListener {
		MainFifthButtonListener(TestMainActivity activity) {
			super(activity, TestDynamicListViewActivity.class, null);
		}
	}

	static class MainSixthButtonListener extends TestScreenButtonListener {
		MainSixthButtonListener(TestMainActivity activity) {
			super(activity, TestEditableLayoutActivity.class, "NEWPAGE");
		}
	}

	static class MainSeventhButtonListener extends TestScreenButtonListener {
		MainSeventhButtonListener(TestMainActivity activity) {
			super(activity, TestLayoutableListViewActivity.class, null);
		}
	}

	static class MainEighthButtonListener2 extends TestScreenButtonListener {
		MainEighthButtonListener2(TestMainActivity activity) {
			super(activity, TestSelectableFieldLayoutActivity.class, "NEWPAGE");
		}
	}

	/** A tap on the search field opens the search of activity records. */
	static class MainSearchFocusListener implements View.OnClickListener {
		private final TestMainActivity activity;

		MainSearchFocusListener(TestMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, EventSearchActivity.class).putExtra("type", "event"));
		}
	}

	/** The tab button of the chosen tab: it shows the tab and loads the activities. */
	static class MainTabClickListener implements View.OnClickListener {
		private final TestMainActivity activity;
		private final String tabId;

		MainTabClickListener(TestMainActivity activity, String tabId) {
			this.activity = activity;
			this.tabId = tabId;
		}

		@Override
		public void onClick(View v) {
			// The label is set before the request is sent, so it changes even if loading then
			// fails.
			activity.tabButton.setText(tabId);
			activity.loadActivities();
		}
	}

	/** The activities loaded: how many, how many finished, how many open. */
	static class MainActivitiesCallback extends WiseResponseHandler {
		private final TestMainActivity activity;

		MainActivitiesCallback(TestMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			// On an error answer a toast shows the message, with an empty string as fallback, and
			// the stat views keep their old numbers.
			if (JsonUtils.isErrorResponse(response)) {
				ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response, ""));
				return;
			}
			List<Map<String, String>> rows = JsonUtils.parseDynamicListView(response).getData();
			int finished = 0;
			for (Map<String, String> row : rows) {
				// Only the exact string 1 counts as finished; any other value, or a missing key,
				// counts as open, and calling equals on the literal avoids a null check.
				if ("1".equals(row.get("finished"))) {
					finished++;
				}
			}
			// Example: 20 rows with 7 finished show 20, 7 and 13; an empty answer shows 0, 0 and
			// 0.
			activity.firstStatView.setText(String.valueOf(rows.size()));
			activity.secondStatView.setText(String.valueOf(finished));
			activity.thirdStatView.setText(String.valueOf(rows.size() - finished));
		}
	}
}
