/*
 * Shows a list of records for one entity and lets the user narrow, search and sort it. Every
 * choice becomes a criteria string that goes through setCriteria and then loadList from the parent
 * class. The entity name and an optional fixed home filter arrive as fragment arguments. Without a
 * home filter, the saved default criteria and order label are read from a per-entity
 * SharedPreferences file under keys prefixed by the user id. A PopupWindow holds one filter row
 * per search field fetched from the server, and applyFilters joins the entered values into one
 * condition. The order menu, quick filters, keyword search and results from other screens all
 * rebuild the criteria and reload the list, keeping the order suffix in currentCriteria.
 */
package com.velnorel.android.activity.customizable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.font.IconFonts;
import com.teldarel.font.IconDrawable;
import com.popup.menu.listener.OnActionItemClickListener;
import com.popup.menu.model.ActionItem;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableListFragment;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.activity.dragsort.GenericSettingSortByItemsActivity;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.customizable.Option;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.MobileListFilter;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xclcharts.common.DensityUtil;

/**
 * New universal module list page
 */
public class GenericListFragment extends CustomizableListFragment {
	/**
	 * Created in initFilterPopup during onActivityCreated; the layout listener set in onCreateView
	 * and the filter button both use it, so it must exist before the first layout pass or the
	 * first tap.
	 */
	private PopupWindow filterPopup;

	/** Set when a record was saved or changed elsewhere: the list reloads when next shown. */
	private static boolean needRefresh = false;
	private LinearLayout activityLayout;
	private RelativeLayout listRelLayout;
	private RelativeLayout mainLayout;
	private RelativeLayout searchLayout;
	/**
	 * Natural height of listRelLayout, measured in initFilterPopup; it sizes the popup and offsets
	 * where it is shown, so the popup sits below the header.
	 */
	private int headerHeight;

	private LinearLayout checkLayout;
	private TextView filterText;
	private TextView orderByText;
	private TextView checkContentText;
	private TextView titleText;
	private LinearLayout filterContentLayout;
	private RelativeLayout sureButton;
	private RelativeLayout cancelButton;
	private RelativeLayout clearButton;
	private RelativeLayout orderByButton;
	private RelativeLayout filterButton;
	private RelativeLayout addFilterItemsButton;

	private ClearEditText searchBox;
	private IconDrawable arrowIconDrawable;

	private List<MobileListFilter> mobileFilters;

	private ArrayList<String> quickActionLabels;
	private ArrayList<ActionItem> sortItems;

	private String entityName;
	private String homeFilterSql;
	private String homeFilterName;
	private View rootView;
	/**
	 * Criteria half of the stored default used when nothing has been saved yet; the "(1=1)" prefix
	 * is always true, so callers can strip it and keep only the order suffix.
	 */
	private final String defaultCriteria = "(1=1) order by createdOn desc";
	private boolean showAllByDefault = true;
	private final String defaultOrderSuffix = " order by createdOn desc";
	/**
	 * Holds only the trailing " order by ..." part; filter, search and quick-filter conditions are
	 * put in front of it, and the order menu strips it from getCriteria() to swap in a new one.
	 */
	private String currentCriteria = defaultOrderSuffix;
	private String currentOrderLabel;

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Scratch value for toggleOptionChecked; its value only matters within a single call.
	 */
	private boolean optionChecked = false;
	/**
	 * PickList choices per field name, each a ready condition such as "(status =2)"; applyFilters
	 * ORs the entries of one field together, and an empty set adds nothing.
	 */
	private Map<String, Set<String>> selectedCriteriaByField = new HashMap<>();

	/**
	 * Checked flag per option index for each PickList field; it must stay in step with the check
	 * icons, which toggleOptionChecked and resetFilters update together.
	 */
	private Map<String, Map<Integer, Boolean>> pickListCheckedStates = new HashMap<>();

	/**
	 * Input boxes per field name, filled while buildFilterItems creates the rows and read by
	 * applyFilters and resetFilters; all of these maps are cleared when the chosen filter fields
	 * change, because they point at rows that are then removed.
	 */
	private Map<String, EditText> textFilterInputs = new HashMap<>();
	private Map<String, EditText> multiFilterInputs = new HashMap<>();
	private Map<String, LinearLayout> pickListContainers = new HashMap<>();
	private Map<String, EditText> dateStartInputs = new HashMap<>();
	private Map<String, EditText> dateEndInputs = new HashMap<>();
	private Map<String, EditText> lookupInputs = new HashMap<>();
	/**
	 * Id chosen on the lookup screen per field, stored from result code 2001; applyFilters matches
	 * on this id, not on the label shown in the box.
	 */
	private Map<String, String> lookupIds = new HashMap<>();
	private Map<String, EditText> numberStartInputs = new HashMap<>();
	private Map<String, EditText> numberEndInputs = new HashMap<>();

	/**
	 * Options of each PickList field; an entry must be present before addPickListFilter and
	 * addPickListOption run, since both read it by field name.
	 */
	private Map<String, List<PickListEntry>> pickListEntries = new HashMap<>();
	private List<String> pendingFieldNames = new ArrayList<>();

	/**
	 * Every field the server offers for filtering; null until loadSearchFields gets its answer.
	 */
	private ArrayList<CustomizableLayoutField> allLayoutFields;
	/**
	 * Fields currently shown as filter rows; nonSearchFields holds the rest, and both are handed
	 * to the field chooser screen.
	 */
	private ArrayList<CustomizableLayoutField> searchFields = new ArrayList<>();
	private ArrayList<CustomizableLayoutField> nonSearchFields = new ArrayList<>();

	/**
	 * Set by showOrderByMenu from buildOrderByFields each time the menu opens, then passed to the
	 * sort settings screen.
	 */
	private ArrayList<CustomizableLayoutField> orderByFields = new ArrayList<>();
	private ArrayList<CustomizableLayoutField> nonOrderByFields = new ArrayList<>();

	/**
	 * Stays false until checkPrivileges answers, so the add button shows the no-privilege toast
	 * until then.
	 */
	private boolean hasCreatePrivilege;

	/**
	 * Latest multi-choice dialog list view per field name, saved so the dialog's confirm button
	 * can read the checked rows.
	 */
	private Map<String, ListView> dialogListViews = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent class builds the view; every lookup below searches inside it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Arguments must be set; homeFilterSql and homeFilterName may be absent, which selects the
		// normal mode below.
		entityName = getArguments().getString("entityName");
		homeFilterSql = getArguments().getString("homeFilterSql");
		homeFilterName = getArguments().getString("homeFilterName");

		checkPrivileges(entityName);

		// One preferences file per entity, named entityName plus "SearchFields"; keys inside it
		// carry the user id in front, so each user keeps separate filter and sort settings.
		preferences = getActivity().getSharedPreferences(entityName + "SearchFields", getActivity().MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		searchLayout = (RelativeLayout) rootView.findViewById(R.id.customizable_list_fgmt_search_rel);
		listRelLayout = (RelativeLayout) rootView.findViewById(R.id.customizable_list_fgmt_rel);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.customizable_list_fgmt_rel);
		searchBox = (ClearEditText) rootView.findViewById(R.id.customizable_list_fgmt_new_searchbox);

		checkLayout = (LinearLayout) rootView.findViewById(R.id.customizable_list_fgmt_inform_check_lay);
		checkContentText = (TextView) rootView.findViewById(R.id.customizable_list_fgmt_inform_check_content_tv);
		titleText = (TextView) rootView.findViewById(R.id.customizable_list_fgmt_title_tv);

		LinearLayout translationBtn = (LinearLayout) rootView.findViewById(R.id.customizable_list_fgmt_footer);

		orderByButton = (RelativeLayout) rootView.findViewById(R.id.customizable_list_fgmt_orderby_btn);
		orderByText = (TextView) rootView.findViewById(R.id.customizable_list_fgmt_orderby_btn_txt);

		filterButton = (RelativeLayout) rootView.findViewById(R.id.customizable_list_fgmt_filter_btn);
		filterText = (TextView) rootView.findViewById(R.id.customizable_list_fgmt_filter_btn_txt);
		activityLayout = (LinearLayout) rootView.findViewById(R.id.customizable_list_fgmt_activity_layout);

		// Sizes the popup to the activity layout minus the header once real sizes are known, then
		// removes itself so later layouts don't resize it again.
		activityLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				filterPopup.setHeight(activityLayout.getHeight() - headerHeight);
				activityLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		filterText.setText(LanguageManager.translate("screeningCondition"));

		// With a home filter the list is fixed: no filter or order buttons are wired, the footer
		// and quick-filter bar are hidden, and the add button keeps an invisible 48dp-high slot.
		if (homeFilterSql != null && !"".equals(homeFilterSql)) {
			// currentCriteria still holds its initial " order by createdOn desc" here, so the home
			// filter text is simply followed by that order.
			setCriteria(homeFilterSql + currentCriteria);
			initSearchButtons();

			translationBtn.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
			getAddButton().setBackground(null);
			getAddButton().getLayoutParams().height = DensityUtil.dip2px(getContext(), 48);
			getAddButton().getLayoutParams().width = 3;
			getAddButton().setVisibility(View.INVISIBLE);
		} else {
			// loadPage(true) is the stored criteria, for example "(1=1) order by createdOn desc",
			// and loadPage(false) is the stored order label; removing "(1=1)" leaves " order by
			// createdOn desc" as the suffix.
			setCriteria(loadPage(true));
			updateOrderByLabel(loadPage(false));
			currentCriteria = loadPage(true).replace("(1=1)", "");

			initSearchButtons();
			setupFilterButton();
			setupOrderByButton();
		}

		// Runs for each row the adapter draws, so the quick filter menu is set up again from
		// getFilters() once the list has items.
		OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
			@Override
			public void onGetView(int position, View convertView, ViewGroup parent, Map<String, String> itemData) {
				setupQuickFilterMenu();
			}
		};

		loadList(getActivity(), entityName, null, getCriteria(), createItemClickListener(), onGetViewListener, true);

		// Wires the back and add buttons; the back button is only handled when the host is a
		// CustomizeActivity.
		initNewButton();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here, after onCreateView has found listRelLayout, because the popup's size depends
		// on measuring that layout.
		initFilterPopup();
	}

	/**
	 * Creates the filter popup, wires its clear, cancel, confirm and add-fields buttons, and
	 * starts the request that fills it with filter rows.
	 */
	private void initFilterPopup() {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();

		// Measuring with UNSPECIFIED specs gives the header's natural height even though it hasn't
		// been laid out yet.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		listRelLayout.measure(w, h);
		int headerHeight = listRelLayout.getMeasuredHeight();
		// The local variable shadows the field; this copy is what the layout listener and the
		// filter button later read.
		this.headerHeight = headerHeight;

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View popupView = inflater.inflate(R.layout.generic_list_fragment_filter_activity, null);
		// Width is the screen width minus 100 px, height the screen minus header and status bar;
		// for example, on a 1080x1920 screen with a 150 px header and a 63 px status bar the popup
		// is 980x1707 until the layout listener resets its height.
		filterPopup = new PopupWindow(popupView, metrics.widthPixels - 100, metrics.heightPixels - headerHeight - getStatusBarHeight());
		// A background drawable is set so that touches outside the popup dismiss it together with
		// setOutsideTouchable.
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setOutsideTouchable(true);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(true);
		filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		filterPopup.setAnimationStyle(R.style.filter_view_anim_style);

		// The filter button dims the window to alpha 0.3 when it opens the popup; every way of
		// closing the popup ends here and restores full opacity.
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});

		filterContentLayout = (LinearLayout) popupView.findViewById(R.id.generic_filter_activity_content);
		clearButton = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_clear_btn);
		cancelButton = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_cancel_btn);
		sureButton = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_sure_btn);
		addFilterItemsButton = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_add_filter_items);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterPopup.dismiss();
			}
		});

		// Clears every filter input and returns the list to the stored default criteria and order,
		// the same state the "all" quick filter gives.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilters();
				filterPopup.dismiss();

				rootView.invalidate();
				checkContentText.setText(LanguageManager.translate("all") + getSearchKeyword());

				setCriteria(loadPage(true));
				updateOrderByLabel(loadPage(false));
				currentCriteria = loadPage(true).replace("(1=1)", "");
				loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, false);
			}
		});

		// applyFilters dismisses the popup itself, and only when at least one condition was
		// entered.
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFilters();
			}
		});

		// Opens the field chooser with both lists; request code 1001 is handled in
		// onActivityResult, which saves the choice and rebuilds the rows.
		addFilterItemsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomAddFilterItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList", searchFields);
				bundle.putSerializable("noSearchFieldsList", nonSearchFields);
				bundle.putBoolean("isAccountPage", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions.playEnterAnimation(getActivity());
			}
		});

		// Asynchronous: the popup stays empty until the server answers and buildFilterItems adds
		// the rows.
		loadSearchFields();
	}

	/**
	 * Fetches the filterable fields of the entity, splits them into shown and hidden lists using
	 * the user's saved choice, and builds the shown rows.
	 */
	private void loadSearchFields() {
		RequestParams params = new RequestParams();
		params.put("entity", getEntityName());

		HttpUtils.sendRequest("mobileApp/getSearchFieldsInMobile", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				allLayoutFields = JsonUtils.fromJson(content, new TypeToken<ArrayList<CustomizableLayoutField>>() {
				});
				// Saved field names are joined by "$$$", for example "name$$$phone"; the same
				// format is written in onActivityResult for request 1001.
				String searchFieldsItem = preferences.getString(WiseApplication.getUserId() + "saveSearchFields", null);
				ArrayList<CustomizableLayoutField> searchFields = new ArrayList<>();
				ArrayList<CustomizableLayoutField> noSearchFields = new ArrayList<>();

				if (searchFieldsItem != null && searchFieldsItem.length() > 0) {
					String[] saveFields = searchFieldsItem.split("\\$\\$\\$");
					// Rows follow the saved order. Fields that don't match a saved name are
					// gathered as hidden and the chosen ones are removed afterwards: saved "b$$$a"
					// with fields a, b, c gives shown [b, a] and hidden [a, c, b] before
					// removeAll, leaving hidden [c].
					for (int i = 0; i < saveFields.length; i++) {
						for (int j = 0; j < allLayoutFields.size(); j++) {
							if (saveFields[i].equals(allLayoutFields.get(j).getFieldName())) {
								searchFields.add(allLayoutFields.get(j));
							} else if (!noSearchFields.contains(allLayoutFields.get(j))) {
								noSearchFields.add(allLayoutFields.get(j));
							}
						}
					}
					// Needed because a field missed on one pass of the outer loop was added as
					// hidden even if it matches a later saved name; removal uses the fields'
					// equals.
					noSearchFields.removeAll(searchFields);
				} else {
					// Without saved settings the first five fields are shown as filters
					for (int i = 0; i < allLayoutFields.size(); i++) {
						// Indices 0 to 4 are shown, so with seven fields the last two start
						// hidden.
						if (i > 4) {
							noSearchFields.add(allLayoutFields.get(i));
						} else {
							searchFields.add(allLayoutFields.get(i));
						}
					}
				}
				// Replaces the lists instead of filling the fields in place, so the local names
				// can shadow the fields.
				GenericListFragment.this.searchFields = searchFields;
				GenericListFragment.this.nonSearchFields = noSearchFields;
				buildFilterItems(GenericListFragment.this.searchFields);
			}
		});
	}

	/**
	 * Adds one row to the popup per field, choosing the row kind from the field type; types not
	 * listed fall back to a text row.
	 */
	private void buildFilterItems(ArrayList<CustomizableLayoutField> searchFields) {
		List<String> names = new ArrayList<>();
		StringBuffer strbuf = new StringBuffer();

		for (CustomizableLayoutField field : searchFields) {
			// Inflating needs an activity, so rows stop being built once the fragment is detached,
			// for example when the server answer arrives late.
			if (getActivity() == null) {
				break;
			}

			// PickList is matched with exact case, the other types ignoring case; the entries are
			// stored before addPickListFilter reads them.
			if (field.getFieldType().equals("PickList")) {
				strbuf.append(field.getFieldName() + ",");
				names.add(field.getFieldName());
				pickListEntries.put(field.getFieldName(), field.getListEntries());
				addPickListFilter(field);
			} else if ("phone".equalsIgnoreCase(field.getFieldType())
					|| "qq".equalsIgnoreCase(field.getFieldType())
					|| "weibo".equalsIgnoreCase(field.getFieldType())
					|| "wechat".equalsIgnoreCase(field.getFieldType())
					|| "url".equalsIgnoreCase(field.getFieldType())
					|| "email".equalsIgnoreCase(field.getFieldType())
					|| "Text".equalsIgnoreCase(field.getFieldType())
					|| "location".equalsIgnoreCase(field.getFieldType())
					|| "TextArea".equalsIgnoreCase(field.getFieldType())) {
				addTextFilter(field);
			} else if ("Date".equalsIgnoreCase(field.getFieldType())) {
				addDateFilter(field, false);
			} else if ("DateTime".equalsIgnoreCase(field.getFieldType())) {
				addDateFilter(field, true);
			} else if ("Lookup".equalsIgnoreCase(field.getFieldType())) {
				addLookupFilter(field);
			} else if ("int".equalsIgnoreCase(field.getFieldType())
					|| "decimal".equalsIgnoreCase(field.getFieldType())
					|| "money".equalsIgnoreCase(field.getFieldType())
					|| "percent".equalsIgnoreCase(field.getFieldType())) {
				addNumberFilter(field);
			} else {
				// Types not listed, including "multi", land here; addTextFilter gives "multi"
				// fields a choice dialog instead of free text.
				addTextFilter(field);
			}
		}
	}

	/**
	 * Number fields get a collapsible row that holds a from/to pair of boxes; the header tap
	 * toggles it through ExpandToggleListener.
	 */
	private void addNumberFilter(CustomizableLayoutField field) {
		View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		TextView title = (TextView) filterView.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) filterView.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout container = (LinearLayout) filterView.findViewById(R.id.generic_filter_activity_type_content_lay);
		title.setText(field.getDisplayLabel());
		setArrowIcon(arrow, IconFonts.IconGlyph.fa_angle_down);
		filterContentLayout.addView(filterView);
		addNumberRangeInputs(field.getFieldName(), container);
		filterView.setOnClickListener(new ExpandToggleListener(container, arrow));
	}

	/**
	 * Adds the from/to boxes for one number field and registers them for applyFilters and
	 * resetFilters.
	 */
	private void addNumberRangeInputs(String fieldName, LinearLayout container) {
		View inputView = LayoutInflater.from(getActivity())
				.inflate(R.layout.list_fragment_custom_filter_number_build_layout, null);
		EditText end = (EditText) inputView.findViewById(R.id.custom_filter_view_start_time_tv);
		EditText start = (EditText) inputView.findViewById(R.id.custom_filter_view_end_time_tv);
		RelativeLayout endLay = (RelativeLayout) inputView.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout startLay = (RelativeLayout) inputView.findViewById(R.id.custom_filter_view_end_time_lay);
		container.addView(inputView);

		// The box with the start id goes into numberStartInputs, which applyFilters reads as the
		// lower bound, and the end-id box into numberEndInputs, the upper bound.
		numberStartInputs.put(fieldName, end);
		numberEndInputs.put(fieldName, start);
		// Tapping anywhere on the surrounding area focuses that box and asks for the soft
		// keyboard.
		endLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				end.requestFocus();
				showKeyboard(getActivity(), end);
			}
		});

		startLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start.requestFocus();
				showKeyboard(getActivity(), start);
			}
		});
	}

	/**
	 * Lookup fields show a box that opens the lookup list on touch; the chosen record returns with
	 * result code 2001, and onActivityResult fills the box and lookupIds.
	 */
	private void addLookupFilter(final CustomizableLayoutField field) {
		View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.generic_list_fragment_filter_text_build_layout, null);
		TextView title = (TextView) filterView.findViewById(R.id.generic_filter_text_type_tv);
		EditText input = (EditText) filterView.findViewById(R.id.generic_filter_activity_text_type_area_et);
		title.setText(field.getDisplayLabel());
		filterContentLayout.addView(filterView);

		lookupInputs.put(field.getFieldName(), input);
		input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN starts the screen, so one touch launches it once rather than on
				// every move or release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(v.getContext(), LookupEntityListActivity.class);
					intent.putExtra("field", field.getFieldName());
					intent.putExtra("lookupEntity", field.getLookupEntity());
					intent.putExtra("lookupShowFields", field.getLookupShowFields());
					intent.putExtra("fieldMapping", (Serializable) field.getFieldMapping());
					intent.putExtra("EntityName", entityName);
					startActivityForResult(intent, 2000);
				}
				// Returning false lets the EditText still handle the touch normally.
				return false;
			}
		});
	}

	/**
	 * Date and DateTime fields share this collapsible row; showTime is true only for DateTime and
	 * is passed on to the picker.
	 */
	private void addDateFilter(final CustomizableLayoutField field, final boolean showTime) {
		View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		TextView title = (TextView) filterView.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) filterView.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout container = (LinearLayout) filterView.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView placeholder = (TextView) filterView.findViewById(R.id.generic_filter_activity_type_content);

		title.setText(field.getDisplayLabel());
		setArrowIcon(arrow, IconFonts.IconGlyph.fa_angle_down);
		filterContentLayout.addView(filterView);
		addDateRangeInputs(field.getFieldName(), container, showTime);
		filterView.setOnClickListener(new ExpandToggleListener(container, arrow));
	}

	/**
	 * Adds start and end boxes for one date field; each has a clear icon that is shown once a
	 * value has been picked.
	 */
	private void addDateRangeInputs(String fieldName, LinearLayout container, final boolean showTime) {
		View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.list_fragment_custom_filter_datetime_build_layout, null);
		final EditText start = (EditText) inputView.findViewById(R.id.custom_filter_view_start_time_tv);
		final ImageView startClear = (ImageView) inputView.findViewById(R.id.custom_filter_view_start_time_clear_btn);
		final EditText end = (EditText) inputView.findViewById(R.id.custom_filter_view_end_time_tv);
		final ImageView endClear = (ImageView) inputView.findViewById(R.id.custom_filter_view_end_time_clear_btn);
		RelativeLayout startLay = (RelativeLayout) inputView.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout endLay = (RelativeLayout) inputView.findViewById(R.id.custom_filter_view_end_time_lay);
		container.addView(inputView);

		dateStartInputs.put(fieldName, start);
		dateEndInputs.put(fieldName, end);

		startLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is filled through PickerUtils.fillCurrentTime with showTime, and its
				// clear icon is shown.
				PickerUtils.fillCurrentTime(getActivity(), showTime, start);
				startClear.setVisibility(View.VISIBLE);
			}
		});
		startClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An emptied box is skipped by applyFilters, so clearing removes that bound.
				startClear.setVisibility(View.INVISIBLE);
				start.setText("");
			}
		});
		endLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(getActivity(), showTime, end);
				endClear.setVisibility(View.VISIBLE);
			}
		});
		endClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endClear.setVisibility(View.INVISIBLE);
				end.setText("");
			}
		});
	}

	/**
	 * PickList fields get a collapsible row with one tappable option per entry, each starting
	 * unchecked.
	 */
	private void addPickListFilter(CustomizableLayoutField field) {
		View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		TextView title = (TextView) filterView.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) filterView.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout container = (LinearLayout) filterView.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView placeholder = (TextView) filterView.findViewById(R.id.generic_filter_activity_type_content);

		title.setText(field.getDisplayLabel());
		setArrowIcon(arrow, IconFonts.IconGlyph.fa_angle_down);
		filterContentLayout.addView(filterView);
		Map<Integer, Boolean> checkedMap = new HashMap<>();
		for (int i = 0; i < pickListEntries.get(field.getFieldName()).size(); i++) {
			checkedMap.put(i, false);
			addPickListOption(field.getFieldName(), container, i);
			// Put on every pass with the same container, so a field with no entries is never
			// registered here and resetFilters has no icons to reset for it.
			pickListContainers.put(field.getFieldName(), container);
		}
		// The map of checked flags is keyed by option index, matching the index each option view
		// passes to togglePickListOption.
		pickListCheckedStates.put(field.getFieldName(), checkedMap);
		filterView.setOnClickListener(new ExpandToggleListener(container, arrow));
	}

	/**
	 * Adds a labelled box for a text-like field; "multi" fields get a read-only box filled from a
	 * choice dialog, others accept typed text.
	 */
	private void addTextFilter(final CustomizableLayoutField field) {
		View rangeView = LayoutInflater.from(getActivity()).inflate(R.layout.generic_list_fragment_filter_text_build_layout, null);
		TextView title = (TextView) rangeView.findViewById(R.id.generic_filter_text_type_tv);
		final EditText input = (EditText) rangeView.findViewById(R.id.generic_filter_activity_text_type_area_et);
		title.setText(field.getDisplayLabel());
		filterContentLayout.addView(rangeView);

		if ("multi".equals(field.getFieldType())) {
			multiFilterInputs.put(field.getFieldName(), input);
			// Not focusable, so the keyboard doesn't open; the click listener opens the choice
			// dialog instead. The box holds the chosen labels joined by commas.
			input.setFocusable(false);
			input.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Option> optionItems = field.getOptionItems();
					// The current text split on commas preselects the dialog, so "A,B" starts with
					// A and B checked.
					List<String> currentValue = Arrays.asList(input.getText().toString().split(","));
					showMultiChoiceDialog(getActivity(), input, field.getFieldName(), optionItems, currentValue);
				}
			});
		} else {
			textFilterInputs.put(field.getFieldName(), input);
		}
	}


	/**
	 * Shows a multi-choice dialog of option labels and, on confirm, writes the checked labels back
	 * into the box as one comma-joined string.
	 */
	private void showMultiChoiceDialog(final Context context, final EditText input, final String fieldName, List<Option> optionItems, List<String> currentValue) {
		String[] items;
		boolean[] checkedItems;

		// With no options a single placeholder item is shown; the confirm handler refuses to copy
		// that placeholder into the box.
		if (optionItems.size() <= 0) {
			items = new String[]{LanguageManager.translate("noOptions")};
			checkedItems = new boolean[]{false};
		} else {
			List<String> labels = new ArrayList<>();
			checkedItems = new boolean[optionItems.size()];
			int i = 0;
			for (Option item : optionItems) {
				labels.add(item.getLabel());

				if (currentValue.contains(item.getLabel())) {
					checkedItems[i] = true;
				} else {
					checkedItems[i] = false;
				}
				i++;
			}
			items = labels.toArray(new String[0]);
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(LanguageManager.translate("pleaseSelect"))
				.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
					// Left empty on purpose: the dialog's list view tracks the checks itself, and
					// the confirm button reads them from there.
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					}
				})
				.setPositiveButton(LanguageManager.translate("btnConfirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String selectedStr = "";
						// Fetches the list view saved at creation for this field, since the
						// listener has no direct reference to the dialog's list.
						ListView listView = dialogListViews.get(fieldName);
						int visiableItemCount = listView.getCount();
						// Labels of checked rows are joined with trailing commas and the last
						// comma is dropped: checking rows 0 and 2 of A, B, C gives "A,C".
						for (int i = 0; i < visiableItemCount; i++) {
							if (listView.getCheckedItemPositions().get(i)) {
								selectedStr += listView.getAdapter().getItem(i) + ",";
							}
						}
						// size() counts positions that have an entry in the checked array, which
						// can include ones toggled back off, so unchecking everything writes an
						// empty string; only a dialog where nothing was ever checked shows the
						// toast and leaves the box as it was.
						if (listView.getCheckedItemPositions().size() > 0) {
							if (selectedStr.length() > 0) {
								selectedStr = selectedStr.substring(0, selectedStr.length() - 1);
							}
							if (!LanguageManager.translate("noOptions").equals(selectedStr)) {
								input.setText(selectedStr);
							}
						} else {
							if (listView.getCheckedItemPositions().size() <= 0) {
								ToastUtils.showToast(context, LanguageManager.translate("noOptionsSelected"));
							}
						}
					}
				})
				.setNegativeButton(LanguageManager.translate("cancel"), null)
				.create();
		// Saved before show so the confirm button can find this dialog's list for the field.
		dialogListViews.put(fieldName, dialog.getListView());
		dialog.show();
	}

	/**
	 * Adds one option view for entry index of a PickList field; the tag "<fieldName>,<value>" is
	 * read back by togglePickListOption.
	 */
	private void addPickListOption(final String fieldName, LinearLayout container, final int index) {
		View pickListItemView = LayoutInflater.from(getActivity()).inflate(R.layout.account_filter_item_view, null);
		TextView label = (TextView) pickListItemView.findViewById(R.id.account_filter_item_tv);
		ImageView checkIcon = (ImageView) pickListItemView.findViewById(R.id.account_filter_item_btn);
		label.setText(pickListEntries.get(fieldName).get(index).getLabel());
		setArrowIcon(checkIcon, IconFonts.IconGlyph.fa_square_o);
		pickListItemView.setTag(fieldName + "," + pickListEntries.get(fieldName).get(index).getValue());
		container.addView(pickListItemView);
		pickListItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePickListOption(v, fieldName, index);
			}
		});
	}

	/**
	 * Flips one PickList option and adds or removes its condition in selectedCriteriaByField.
	 */
	private void togglePickListOption(View optionView, String fieldName, int index) {
		hideKeyboard(optionView);

		// Tag format: "<fieldName>,<value>"
		String tag = (String) optionView.getTag();
		// Only the text between the first and second comma of the tag is used as the value.
		String value = tag.split(",")[1];
		Set<String> members = selectedCriteriaByField.get(fieldName);
		Set<String> paramMembers = new HashSet<>();
		// A missing or empty set is replaced by a new set, which is put back into the map at the
		// end.
		if (members == null || members.size() <= 0) {
			members = paramMembers;
		}
		if (tag.split(",")[0].equals(fieldName)) {
			if (toggleOptionChecked(optionView, fieldName, index)) {
				// For field "status" and value 3 this adds "(status =3)"; unchecking removes the
				// same string, so add and remove must build it identically.
				members.add("(" + fieldName + " =" + value + ")");
			} else {
				members.remove("(" + fieldName + " =" + value + ")");
			}
		}

		selectedCriteriaByField.put(fieldName, members);
	}

	/**
	 * Flips the stored flag for this option, swaps the icon to match, and returns the new state.
	 */
	private boolean toggleOptionChecked(View optionView, String fieldName, int index) {
		ImageView icon = (ImageView) optionView.findViewById(R.id.account_filter_item_btn);
		optionChecked = pickListCheckedStates.get(fieldName).get(index);

		if (!optionChecked) {
			setArrowIcon(icon, IconFonts.IconGlyph.fa_check_square_o);
			optionChecked = true;
			pickListCheckedStates.get(fieldName).put(index, optionChecked);
		} else {
			setArrowIcon(icon, IconFonts.IconGlyph.fa_square_o);
			optionChecked = false;
			pickListCheckedStates.get(fieldName).put(index, optionChecked);
		}
		return optionChecked;
	}

	/**
	 * Hides the soft keyboard attached to the window of the given view.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Asks the input method to show the keyboard for a view that has just requested focus.
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * Used for expand arrows and check boxes alike: draws the glyph in dark gray at size 32 with
	 * alpha 200 of 255.
	 */
	private void setArrowIcon(ImageView icon, IconFonts.IconGlyph code) {
		arrowIconDrawable = new IconDrawable(this.getActivity(), code);
		arrowIconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);
		icon.setBackgroundDrawable(arrowIconDrawable);
	}

	/**
	 * Wires the back button, only for a CustomizeActivity host, and the add button, which needs
	 * the create privilege.
	 */
	private void initNewButton() {
		if (getActivity() instanceof CustomizeActivity) {
			setBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						// Leaving search mode restores the main layout, shows the quick-filter bar
						// or the title, and reloads with the stored default criteria, dropping the
						// search condition.
						case R.id.customizable_list_fgmt_new_back_btn:
							searchLayout.setVisibility(View.GONE);
							mainLayout.setVisibility(View.VISIBLE);

							if (mobileFilters != null && mobileFilters.size() > 0) {
								checkLayout.setVisibility(View.VISIBLE);
								checkContentText.setText(LanguageManager.translate("all") + getSearchKeyword());
							} else {
								checkLayout.setVisibility(View.GONE);
								titleText.setVisibility(View.VISIBLE);
								titleText.setText(LanguageManager.translate("all") + getSearchKeyword());
							}

							setCriteria(loadPage(true));
							updateOrderByLabel(loadPage(false));
							currentCriteria = loadPage(true).replace("(1=1)", "");
							loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, true);
							break;
						case R.id.customizable_list_fgmt_back_btn:
							getActivity().finish();
							break;
					}
				}
			});
		}

		// New records open GenericActivity with request 9999; what comes back is handled by result
		// code in onActivityResult.
		setAddClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasCreatePrivilege) {
					ToastUtils.showToast(getActivity(), LanguageManager.translate("noPrivilegeOperation"));
				} else {
					Intent intent = new Intent(getActivity(), GenericActivity.class);
					intent.putExtra("entityName", getEntityName());
					intent.putExtra("pageStatus", "NEWPAGE");
					startActivityForResult(intent, 9999);
				}
			}
		});
	}

	/**
	 * The search button switches to search mode, shows the keyboard and loads the hint; the second
	 * button sends the typed text to the server.
	 */
	private void initSearchButtons() {
		setSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.customizable_list_fgmt_search_btn:
						searchLayout.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.GONE);
						checkLayout.setVisibility(View.GONE);
						searchBox.requestFocus();
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						loadDefaultSearchHint();
						break;
					case R.id.customizable_list_fgmt_new_search_btn:
						runDefaultSearch();
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
						break;
				}
			}
		});
	}

	/**
	 * Asks the server which fields the keyword search covers and shows them as the hint.
	 */
	private void loadDefaultSearchHint() {
		RequestParams params = new RequestParams();
		params.put("entityName", entityName);

		HttpUtils.sendRequest("mobileApp/getDefaultSearchFields", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (JsonUtils.hasError(content)) {
					ToastUtils.showToast(getActivity(), JsonUtils.getErrorMessage(content));
				} else {
					List<Map<String, String>> searchInfoList = JsonUtils.fromJson(content, new TypeToken<List<Map<String, String>>>() {
					});
					if (searchInfoList != null && searchInfoList.size() > 0) {
						// Labels are joined with "/", so Name and Phone give the translated
						// "search" word, a space, then "Name/Phone".
						String searchHint = LanguageManager.translate("search") + " ";
						int i = 0;
						for (Map<String, String> item : searchInfoList) {
							if (i != 0) {
								searchHint += "/" + item.get("label");
							} else {
								searchHint += item.get("label");
							}
							i++;
						}
						searchBox.setHint(searchHint);
					}
				}
			}
		});
	}

	/**
	 * The server turns the typed text into a criteria string; the stored order suffix is appended
	 * and the list is reloaded.
	 */
	private void runDefaultSearch() {
		String searchTxt = searchBox.getText().toString();

		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		params.put("q", searchTxt);

		HttpUtils.sendRequest("mobileApp/buildDefaultSearchCriteria", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (!JsonUtils.isValid(content)) {
					ToastUtils.showToast(getActivity(), LanguageManager.translate("requestDataFailed"));
				} else {
					if (JsonUtils.hasError(content)) {
						ToastUtils.showToast(getActivity(), JsonUtils.getErrorOrDefault(content, ""));
					} else {
						Map<String, String> successData = JsonUtils.fromJson(content, new TypeToken<Map<String, String>>() {
						});
						String criteria = successData.get("success");
						// The suffix is read again from preferences, so a search always uses the
						// saved order.
						currentCriteria = loadPage(true).replace("(1=1)", "");
						if (!TextUtils.isEmpty(criteria)) {
							setCriteria(criteria + currentCriteria);
						} else {
							// "(1=0)" matches no rows, so when the server returns no criteria the
							// list is empty rather than showing every record.
							setCriteria("(1=0) " + currentCriteria);
						}
						updateOrderByLabel(loadPage(false));
						loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, true);
					}
				}
			}
		});
	}

	/**
	 * Called for each drawn row; when the list offers saved filters and no home filter name is
	 * set, tapping the bar opens a menu of "all" plus each filter, otherwise the bar is hidden and
	 * a title is shown.
	 */
	private void setupQuickFilterMenu() {
		mobileFilters = getFilters();
		if (mobileFilters != null && mobileFilters.size() > 0 && (homeFilterName == null || "".equals(homeFilterName))) {
			checkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Labels are rebuilt on every tap: index 0 is "all" plus the keyword, followed
					// by the filter names in list order.
					quickActionLabels = new ArrayList<>();
					quickActionLabels.add(LanguageManager.translate("all") + getSearchKeyword());

					for (MobileListFilter filter : mobileFilters) {
						quickActionLabels.add(filter.getName());
					}
					String currentLabel = checkContentText.getText().toString();

					QuickActionPopup2.showListPopup(v.getContext(), v, quickActionLabels, null, currentLabel,
							new OnActionItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int index, long position) {
									String item = quickActionLabels.get(index);
									// "All" goes back to the stored default criteria and order
									// label.
									if (item.equals(LanguageManager.translate("all") + getSearchKeyword())) {
										checkContentText.setText(LanguageManager.translate("all") + getSearchKeyword());
										setCriteria(loadPage(true));
										updateOrderByLabel(loadPage(false));
										currentCriteria = loadPage(true).replace("(1=1)", "");
										loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, false);
									} else {
										// Filters are matched by name; if two share a name, each
										// match reloads and the last one's criteria stays.
										for (MobileListFilter filter : mobileFilters) {
											if (item.equals(filter.getName())) {
												checkContentText.setText(filter.getName());
												currentCriteria = loadPage(true).replace("(1=1)", "");
												// The filter's own criteria, a space, then the
												// stored order suffix.
												setCriteria(filter.getCriteria() + " " + currentCriteria);
												loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, false);
											}
										}
									}
								}
							});
				}
			});
		} else {
			checkLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			if (homeFilterName != null && !"".equals(homeFilterName)) {
				titleText.setText(homeFilterName);
			} else {
				titleText.setText(LanguageManager.translate("all") + getSearchKeyword());
			}
		}
	}

	/**
	 * Opens the order menu on tap; only wired when no home filter is set.
	 */
	protected void setupOrderByButton() {
		orderByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderByMenu();
			}
		});
	}

	/**
	 * Shows the sort choices with the current one highlighted; picking one rebuilds the order
	 * suffix, saves it as the new default and reloads, while the last item opens the sort
	 * settings.
	 */
	private void showOrderByMenu() {
		// The stored label carries an arrow, for example "Created On↓", and must equal a menu
		// item's label exactly to be highlighted.
		currentOrderLabel = loadPage(false);
		Map<String, ArrayList<CustomizableLayoutField>> map = buildOrderByFields();
		ArrayList<CustomizableLayoutField> isOrderShowBy = new ArrayList<>();
		ArrayList<CustomizableLayoutField> noOrderShowBy = new ArrayList<>();
		isOrderShowBy = map.get("isOrderShowBy");
		noOrderShowBy = map.get("noOrderShowBy");
		orderByFields = isOrderShowBy;
		nonOrderByFields = noOrderShowBy;
		QuickActionPopup2.showActionPopup(orderByButton.getContext(), orderByButton, null, currentOrderLabel, buildSortItems(),
				new OnActionItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int index, long position) {
						// index points into sortItems, which buildSortItems filled just before the
						// popup opened, with the settings item last.
						ActionItem item = sortItems.get(index);
						// Opens the sort field editor with request 2222; onActivityResult saves
						// the result, and the menu is rebuilt the next time it opens.
						if (item.title.equals(LanguageManager.translate("btnSetting"))) {
							Intent intent = new Intent(getActivity(), GenericSettingSortByItemsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("searchFieldsList", orderByFields);
							bundle.putSerializable("noSearchFieldsList", nonOrderByFields);
							bundle.putBoolean("isAccountPage", false);
							bundle.putString("topTitle", LanguageManager.translate("addSortItem"));
							intent.putExtras(bundle);
							startActivityForResult(intent, 2222);
							ActivityTransitions.playEnterAnimation(getActivity());
						} else {
							currentOrderLabel = item.title;
							for (CustomizableLayoutField field : orderByFields) {
								String temp = item.title.replace("↑", "").replace("↓", "");
								// Matched on the full label including its arrow, so "Amount↑" and
								// "Amount↓" are different choices.
								if (item.title.equals(field.getDisplayLabel())) {
									updateOrderByLabel(field.getDisplayLabel());
									// Strips the old suffix to keep the filter part: "(a) order by
									// createdOn desc" minus " order by createdOn desc" leaves "(a)
									// "; if the suffix isn't found as-is, everything from "order
									// by" on is cut off.
									String rawCriteria = getCriteria().replace(currentCriteria, "");
									int orderByIndex = rawCriteria.indexOf("order by");
									if (orderByIndex != -1) {
										rawCriteria = rawCriteria.substring(0, orderByIndex);
									}
									String order;
									// The trailing arrow in the label decides the direction: ↑
									// gives asc, anything else desc.
									if (currentOrderLabel.endsWith("↑")) {
										order = "asc";
									} else {
										order = "desc";
									}
									// Lookup and PickList fields are sorted as "order by &field",
									// the others by the plain field name.
									if (!"Lookup".equals(field.getFieldType()) && !"PickList".equals(field.getFieldType())) {
										currentCriteria = " order by " + field.getFieldName() + " " + order;
									} else {
										currentCriteria = " order by &" + field.getFieldName() + " " + order;
									}
									// Saved as "(1=1)<suffix>:::<label>", for example "(1=1) order
									// by amount asc:::Amount↑", the format loadPage splits.
									saveDefaultCriteria("(1=1)" + currentCriteria + ":::" + field.getDisplayLabel());
									setCriteria(rawCriteria + currentCriteria);
									loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(),
											null, false);
								}
							}
						}
					}
				});
	}

	/**
	 * Shows the order label on the button without its arrow and picks the asc or desc icon from
	 * the arrow.
	 */
	private void updateOrderByLabel(String orderBy) {
		int arrow;
		// The direction is read before truncation, because cutting the label can drop the trailing
		// arrow.
		if (orderBy.contains("↑")) {
			arrow = 0;
		} else {
			arrow = 1;
		}

		// Labels longer than 8 characters keep the first 6 plus "...": "Created On↓" (11
		// characters) becomes "Create...".
		if (orderBy.length() > 8) {
			orderBy = orderBy.substring(0, 6) + "...";
		}

		orderByText.setText(orderBy.replace("↑", "").replace("↓", ""));
		Drawable drawableUp = getResources().getDrawable(R.drawable.ic_import_sort_asc);
		Drawable drawableDown = getResources().getDrawable(R.drawable.ic_import_sort_desc);
		Drawable sortDrawable = arrow == 0 ? drawableUp : drawableDown;
		sortDrawable.setBounds(0, 0, sortDrawable.getMinimumWidth(), sortDrawable.getMinimumHeight());
		orderByText.setCompoundDrawables(sortDrawable, null, null, null);
	}

	/**
	 * Returns two lists: "isOrderShowBy", the current sort choices labelled with arrows, and
	 * "noOrderShowBy", every non-PickList field with its plain label; PickList fields are never
	 * offered.
	 */
	public Map<String, ArrayList<CustomizableLayoutField>> buildOrderByFields() {
		Map<String, ArrayList<CustomizableLayoutField>> resultMap = new HashMap<>();
		ArrayList<CustomizableLayoutField> layoutFields = new ArrayList<>();

		if (allLayoutFields != null && allLayoutFields.size() > 0) {
			// Before loadSearchFields has answered, no fields are available, so both lists come
			// back empty and the menu holds only the settings item.
			layoutFields = allLayoutFields;
		}
		// Stored as "<fieldName>,<asc|desc>" entries joined by "$$$"
		String orderbyItem = preferences.getString(WiseApplication.getUserId() + "NewGenericOrderByFields", null);
		ArrayList<CustomizableLayoutField> orderBy = new ArrayList<>();
		ArrayList<CustomizableLayoutField> noOrderBy = new ArrayList<>();
		CustomizableLayoutField tmpLayoutField;
		// Entries such as "amount,asc$$$name,desc" give copies labelled "Amount↑" and "Name↓" in
		// the saved order.
		if (orderbyItem != null && orderbyItem.length() > 0) {
			String[] orderByFields = orderbyItem.split("\\$\\$\\$");
			for (int i = 0; i < orderByFields.length; i++) {
				for (int j = 0; j < layoutFields.size(); j++) {
					tmpLayoutField = layoutFields.get(j);
					String name = tmpLayoutField.getFieldName();
					String type = tmpLayoutField.getFieldType();

					if ("PickList".equals(type)) {
						continue;
					}

					String label = tmpLayoutField.getDisplayLabel();
					if (orderByFields[i].split(",")[0].equals(name)) {
						try {
							tmpLayoutField = new CustomizableLayoutField();
							// A clone is relabelled so the arrow doesn't change the shared entry
							// in allLayoutFields.
							tmpLayoutField = (CustomizableLayoutField) layoutFields.get(j).clone();
							if (orderByFields[i].split(",")[1].equals("asc")) {
								tmpLayoutField.setDisplayLabel(label + "↑");
							} else {
								tmpLayoutField.setDisplayLabel(label + "↓");
							}
							orderBy.add(tmpLayoutField);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The hidden list holds every non-PickList field, including the ones already chosen,
			// all with plain labels.
			for (int i = 0; i < layoutFields.size(); i++) {
				tmpLayoutField = layoutFields.get(i);
				if (!"PickList".equals(tmpLayoutField.getFieldType())) {
					noOrderBy.add(tmpLayoutField);
				}
			}
		} else {
			// With no saved setting every non-PickList field is hidden as a plain copy, and
			// createdOn alone is offered, descending.
			for (int i = 0; i < layoutFields.size(); i++) {
				tmpLayoutField = layoutFields.get(i);

				if (!"PickList".equals(layoutFields.get(i).getFieldType())) {
					try {
						String label = tmpLayoutField.getDisplayLabel();
						tmpLayoutField = new CustomizableLayoutField();
						tmpLayoutField = (CustomizableLayoutField) layoutFields.get(i).clone();
						tmpLayoutField.setDisplayLabel(label);
						noOrderBy.add(tmpLayoutField);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					if ("createdOn".equals(layoutFields.get(i).getFieldName())) {
						try {
							String label = layoutFields.get(i).getDisplayLabel();
							tmpLayoutField = new CustomizableLayoutField();
							tmpLayoutField = (CustomizableLayoutField) layoutFields.get(i).clone();
							tmpLayoutField.setDisplayLabel(label + "↓");
							orderBy.add(tmpLayoutField);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		resultMap.put("isOrderShowBy", orderBy);
		resultMap.put("noOrderShowBy", noOrderBy);
		return resultMap;
	}

	/**
	 * Reads the platform's "status_bar_height" dimension in pixels; it is used to place and size
	 * the popup below the status bar.
	 */
	private int getStatusBarHeight() {
		Resources res = getActivity().getResources();
		int identifier = res.getIdentifier("status_bar_height", "dimen", "android");
		int height = res.getDimensionPixelSize(identifier);
		Log.v("dbw", "Status height:" + height);
		return height;
	}

	/**
	 * Dims the window and shows the popup at the top right, just below the header and the status
	 * bar; the status bar height is read once when the button is wired.
	 */
	protected void setupFilterButton() {
		int statusBarHeight = getStatusBarHeight();
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 0.3f;
				getActivity().getWindow().setAttributes(params);
				filterPopup.showAtLocation((View) getView().findViewById(R.id.customizable_list_fgmt_activity_layout), Gravity.TOP | Gravity.RIGHT, 0, headerHeight + statusBarHeight);
			}
		});
	}

	/**
	 * Opens the record's home page; the id is read from the row view tagged
	 * "listview_id_field_tag", and the result with request 9999 comes back by result code.
	 */
	private ItemClickListener createItemClickListener() {
		return new ItemClickListener() {
			@Override
			public void onClick(View convertView, Map<String, String> itemData) {
				TextView textView = (TextView) convertView.findViewWithTag("listview_id_field_tag");
				String itemId = textView.getText().toString().trim();
				Intent i = new Intent(getActivity(), GenericHomePageActivity.class);
				i.putExtra("entityName", getEntityName());
				i.putExtra("entityId", itemId);
				i.putExtra("entityLabel", getSearchKeyword());
				i.putExtra("isFromListFragment", true);
				startActivityForResult(i, 9999);
			}
		};
	}

	/**
	 * Request 1001 saves the chosen filter fields and rebuilds the rows, and 2222 saves the sort
	 * fields; anything else is dispatched on result code alone, for rows deleted, saved, changed
	 * or picked in a lookup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			ArrayList<CustomizableLayoutField> backFields = new ArrayList<>();
			backFields = (ArrayList<CustomizableLayoutField>) data.getSerializableExtra("backFieldsList");
			boolean isAccountPage = data.getBooleanExtra("isAccountPage", false);
			StringBuffer strbuf = new StringBuffer();
			CustomizableLayoutField field;
			// Names are joined as "a$$$b$$$", and the final "$$$" is then cut to give "a$$$b".
			for (Iterator<CustomizableLayoutField> it = backFields.iterator(); it.hasNext(); ) {
				field = it.next();
				strbuf.append(field.getFieldName() + "$$$");
			}
			// An empty choice stores an empty string, which loadSearchFields later treats as no
			// setting and falls back to the first five fields.
			if (strbuf.length() > 3) {
				strbuf.delete(strbuf.length() - 3, strbuf.length());
			} else {
				strbuf.append("");
				ToastUtils.showToast(getActivity(), LanguageManager.translate("currFilterSetIsEmpty"));
			}

			preferencesEditor.putString(WiseApplication.getUserId() + "saveSearchFields", strbuf.toString());
			preferencesEditor.commit();

			ArrayList<CustomizableLayoutField> newSearchFields = new ArrayList<>();
			ArrayList<CustomizableLayoutField> noSearchFields = new ArrayList<>();
			// Same shown/hidden split as in loadSearchFields, following the order of the returned
			// fields.
			for (CustomizableLayoutField layoutField : backFields) {
				for (int j = 0; j < allLayoutFields.size(); j++) {
					if (layoutField.getFieldName().equals(allLayoutFields.get(j).getFieldName())) {
						newSearchFields.add(allLayoutFields.get(j));
					} else {
						if (!noSearchFields.contains(allLayoutFields.get(j))) {
							noSearchFields.add(allLayoutFields.get(j));
						}
					}
				}
			}
			noSearchFields.removeAll(newSearchFields);
			searchFields = newSearchFields;
			nonSearchFields = noSearchFields;
			// When nothing was chosen the loop above added nothing, so every field becomes hidden.
			if (backFields.size() == 0 && allLayoutFields != null && allLayoutFields.size() > 0) {
				nonSearchFields.addAll(allLayoutFields);
			}

			// Every map points at the rows about to be removed, so all are cleared, including
			// current choices, before the new rows are built.
			pickListEntries.clear();
			pickListCheckedStates.clear();
			pickListContainers.clear();
			textFilterInputs.clear();
			multiFilterInputs.clear();
			dateStartInputs.clear();
			dateEndInputs.clear();
			lookupInputs.clear();
			lookupIds.clear();
			numberStartInputs.clear();
			numberEndInputs.clear();
			selectedCriteriaByField.clear();
			filterContentLayout.removeAllViews();
			buildFilterItems(backFields);
			return;
		} else if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
			ArrayList<CustomizableLayoutField> backFields = (ArrayList<CustomizableLayoutField>) data.getSerializableExtra("backFieldsList");
			StringBuffer strbuf = new StringBuffer();
			// The arrow on each label decides what is stored: "Amount↑" becomes "amount,asc",
			// anything else "desc".
			for (CustomizableLayoutField layoutField : backFields) {
				if (layoutField.getDisplayLabel().endsWith("↑")) {
					strbuf.append(layoutField.getFieldName() + ",asc$$$");
				} else {
					strbuf.append(layoutField.getFieldName() + ",desc$$$");
				}
			}
			if (strbuf.length() > 3) {
				strbuf.delete(strbuf.length() - 3, strbuf.length());
			} else {
				strbuf.append("");
				ToastUtils.showToast(getActivity(), LanguageManager.translate("currSortFieldSetIsEmpty"));
			}
			preferencesEditor.putString(WiseApplication.getUserId() + "NewGenericOrderByFields", strbuf.toString());
			preferencesEditor.commit();
			return;
		} else {
			// 3106 means the record was removed: the row with the returned id is dropped without
			// reloading; every row must have a value under getIdFieldName().
			if (resultCode == 3106) {
				String entityId = data.getStringExtra("entityId");
				List<Map<String, String>> list = getDataList();
				int i = 0;
				for (Map<String, String> map : list) {
					if (map.get(getIdFieldName()).equals(entityId)) {
						list.remove(i);
						break;
					}
					i++;
				}

				setDataList(list);
			} else if (resultCode == 3107) {
				// 3107 reloads the whole list with the current criteria.
				loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, true);
			} else if (resultCode == 3108) {
				String entityId = data.getStringExtra("entityId");
				String entityIdName = data.getStringExtra("entityIdName");
				HashMap<String, String> newEntityData = (HashMap<String, String>) data.getSerializableExtra("entityData");
				// 3108 refetches just the changed record and replaces its row in place.
				refreshListItem(entityId, entityIdName);
			} else if (resultCode == 2001) {
				String field = data.getStringExtra("field");
				String idValue = data.getStringExtra("idValue");
				String fieldValue = data.getStringExtra("fieldValue");
				HashMap<String, String> backfillData = (HashMap<String, String>) data.getSerializableExtra("backfillData");
				for (String key : lookupInputs.keySet()) {
					if (key.equals(field)) {
						// A lookup result with no id is ignored, so the box and lookupIds keep
						// their earlier values.
						if (!(idValue == null) && !"".equals(idValue)) {
							EditText lookupInput = lookupInputs.get(key);
							lookupInput.setText(fieldValue);
							lookupIds.put(key, idValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Static, so any screen can mark the list stale; refreshList clears the flag and reloads.
	 */
	public static void setNeedRefresh(boolean refresh) {
		needRefresh = refresh;
	}

	/**
	 * Reloads the list from its first page when a change elsewhere asked for it.
	 */
	public void refreshList() {
		// The flag is cleared only when an activity is attached, so a request made while detached
		// waits for the next call.
		if (needRefresh && getActivity() != null) {
			needRefresh = false;
			loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, true);
		}
	}

	/**
	 * Queries the one record with the given id and replaces the row with the same id at the same
	 * position, keeping the list order.
	 */
	private void refreshListItem(final String entityId, String idFieldName) {
		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		// For id field accountId and id 42 this sends " accountId = '42' order by createdOn desc
		// ", limited to one result.
		params.put("criteria", " " + idFieldName + " = '" + entityId + "' order by createdOn desc ");
		params.put("firstResult", 0);
		params.put("maxResults", 1);

		HttpUtils.sendRequest("mobileApp/queryCustomizableListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Invalid, error or layout-error answers are silently ignored and the old row
				// stays.
				if (!JsonUtils.isValid(content) || JsonUtils.hasError(content) || JsonUtils.hasKey(content, "layoutError")) {
					return;
				}
				List<Map<String, String>> list = JsonUtils.parseListData(content).getDataList();
				if (list != null && list.size() > 0) {
					List<Map<String, String>> dataList = getDataList();
					Map<String, String> entityData = list.get(0);
					int i = 0;
					for (Map<String, String> map : dataList) {
						if (map.get(getIdFieldName()).equals(entityId)) {
							// Inserting at i then removing i + 1 replaces the row in place; the
							// break stops iterating over the list that has just changed.
							dataList.add(i, entityData);
							dataList.remove(i + 1);
							break;
						}
						i++;
					}
					setDataList(dataList);
				}
			}
		});
	}

	/**
	 * Turns every filled input into a condition, joins them with " and ", appends the current
	 * order suffix and reloads; if nothing was filled it only shows a toast and the popup stays
	 * open.
	 */
	public void applyFilters() {
		StringBuffer strbuf = new StringBuffer();
		List<String> criteriaList = new ArrayList<>();

		// Conditions of one PickList field are ORed: {(status =1), (status =2)} gives "((status
		// =1) or (status =2))", in the set's own iteration order.
		for (String key : selectedCriteriaByField.keySet()) {
			if (selectedCriteriaByField.get(key).size() > 0) {
				strbuf.delete(0, strbuf.length());
				strbuf.append("(");
				Set<String> temp = selectedCriteriaByField.get(key);
				for (String item : temp) {
					strbuf.append(item).append(" or ");
				}
				// Removes the trailing " or ", which is 4 characters.
				strbuf.delete(strbuf.length() - 4, strbuf.length());
				strbuf.append(")");
				criteriaList.add(strbuf.toString());
			}
		}

		for (String key : textFilterInputs.keySet()) {
			String temp = textFilterInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				strbuf.delete(0, strbuf.length());
				strbuf.append("(");
				// Free text matches anywhere in the field: "abc" gives "(name like '%abc%')".
				strbuf.append(key + " like '%" + quoteLiteral(temp) + "%'");
				strbuf.append(")");
				criteriaList.add(strbuf.toString());
			}
		}

		for (String key : multiFilterInputs.keySet()) {
			String temp = multiFilterInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				// Every chosen label must appear: "A,B" gives "((tags like '%A%') and (tags like
				// '%B%'))".
				String[] values = temp.split(",");
				StringBuffer strbuf_m = new StringBuffer();
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						strbuf_m.append(" and ");
					}
					strbuf_m.append("(");
					strbuf_m.append(key + " like '%" + quoteLiteral(values[i]) + "%'");
					strbuf_m.append(")");
				}
				criteriaList.add("(" + strbuf_m.toString() + ")");
			}
		}

		for (String key : dateStartInputs.keySet()) {
			String temp = dateStartInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				strbuf.delete(0, strbuf.length());
				// The start date is exclusive (>) and the end date inclusive (<=), compared as
				// quoted text.
				strbuf.append("(" + key + " > '" + quoteLiteral(temp) + "')");
				criteriaList.add(strbuf.toString());
			}
		}

		for (String key : dateEndInputs.keySet()) {
			String temp = dateEndInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				strbuf.delete(0, strbuf.length());
				strbuf.append("(" + key + " <= '" + quoteLiteral(temp) + "')");
				criteriaList.add(strbuf.toString());
			}
		}

		for (String key : lookupIds.keySet()) {
			String temp = lookupIds.get(key);
			if (temp != null && !"".equals(temp)) {
				strbuf.delete(0, strbuf.length());
				// Lookup fields are matched on the stored id, not on the text shown in the box.
				strbuf.append("(" + key + " = '" + quoteLiteral(temp) + "')");
				criteriaList.add(strbuf.toString());
			}
		}

		for (String key : numberStartInputs.keySet()) {
			// Unreadable or blank numbers give null and are skipped; " 1e3 " becomes "1000" and is
			// used unquoted.
			String temp = toNumberLiteral(numberStartInputs.get(key).getText().toString());
			if (temp != null && !"".equals(temp)) {
				strbuf.delete(0, strbuf.length());
				strbuf.append("(" + key + " > " + temp + ")");
				criteriaList.add(strbuf.toString());
			}
		}

		for (String key : numberEndInputs.keySet()) {
			String temp = toNumberLiteral(numberEndInputs.get(key).getText().toString());
			if (temp != null && !"".equals(temp)) {
				strbuf.delete(0, strbuf.length());
				strbuf.append("(" + key + " <= " + temp + ")");
				criteriaList.add(strbuf.toString());
			}
		}

		strbuf.delete(0, strbuf.length());
		// Joins all conditions with " and "; the final " and " (5 characters) is cut below.
		for (String item : criteriaList) {
			strbuf.append(item + " and ");
		}

		if (strbuf.length() != 0) {
			strbuf.delete(strbuf.length() - 5, strbuf.length());
			// The filter label turns blue to show that filters are active; resetFilters turns it
			// black again.
			filterText.setTextColor(getResources().getColor(R.color.baby_blue));
			setCriteria(strbuf.toString() + currentCriteria);
			loadList(getActivity(), getEntityName(), null, getCriteria(), createItemClickListener(), null, true);
			filterPopup.dismiss();
		} else {
			ToastUtils.showToast(getActivity(), LanguageManager.translate("pleaseSelectFilter"));
		}
		return;
	}

	/**
	 * Doubles each single quote so the value stays one literal inside the quotes: O'Neil becomes
	 * O''Neil.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Returns the number as plain digits, or null for blank or unparsable text: "12.50" stays
	 * "12.50", "abc" gives null.
	 */
	private static String toNumberLiteral(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Puts every filter input back to empty: PickList flags and icons unchecked, chosen conditions
	 * and lookup ids removed, boxes emptied and the filter label black. The criteria itself is
	 * left unchanged.
	 */
	private void resetFilters() {
		pickListCheckedStates.clear();
		// Flags are rebuilt only for PickList fields currently shown, using the entries stored
		// when their rows were built.
		for (CustomizableLayoutField field : searchFields) {
			if (field.getFieldType().equals("PickList")) {
				Map<Integer, Boolean> checkedMap = new HashMap<>();
				for (int i = 0; i < pickListEntries.get(field.getFieldName()).size(); i++) {
					checkedMap.put(i, false);
				}
				pickListCheckedStates.put(field.getFieldName(), checkedMap);
			}
		}

		for (String key : pickListContainers.keySet()) {
			for (int i = 0; i < pickListContainers.get(key).getChildCount(); i++) {
				ImageView icon = (ImageView) pickListContainers.get(key).getChildAt(i).findViewById(R.id.account_filter_item_btn);
				setArrowIcon(icon, IconFonts.IconGlyph.fa_square_o);
			}
		}

		selectedCriteriaByField.clear();

		for (String key : textFilterInputs.keySet()) {
			String temp = textFilterInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				textFilterInputs.get(key).setText("");
			}
		}

		for (String key : multiFilterInputs.keySet()) {
			String temp = multiFilterInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				multiFilterInputs.get(key).setText("");
			}
		}

		for (String key : dateStartInputs.keySet()) {
			String temp = dateStartInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				dateStartInputs.get(key).setText("");
			}
		}

		for (String key : dateEndInputs.keySet()) {
			String temp = dateEndInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				dateEndInputs.get(key).setText("");
			}
		}

		for (String key : numberStartInputs.keySet()) {
			String temp = numberStartInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				numberStartInputs.get(key).setText("");
			}
		}

		for (String key : numberEndInputs.keySet()) {
			String temp = numberEndInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				numberEndInputs.get(key).setText("");
			}
		}

		for (String key : lookupInputs.keySet()) {
			String temp = lookupInputs.get(key).getText().toString();
			if (temp != null && !"".equals(temp)) {
				lookupInputs.get(key).setText("");
			}
		}

		lookupIds.clear();
		filterText.setTextColor(getResources().getColor(R.color.black));
	}

	// Stored as "<criteria>:::<order label>"
	private String loadPage(boolean isDefault) {
		// Without a stored value the default is defaultCriteria, ":::", then the translated
		// creation-time label with "↓". The stored value must contain ":::", otherwise asking for
		// the label part throws ArrayIndexOutOfBoundsException.
		String pageStr = preferences.getString(WiseApplication.getUserId() + "defaultListCriteria", defaultCriteria + ":::"
				+ LanguageManager.translate("creatTime") + "↓");
		if (isDefault) {
			return pageStr.split(":::")[0];
		} else {
			return pageStr.split(":::")[1];
		}
	}

	/**
	 * Callers must pass the "<criteria>:::<label>" form that loadPage splits.
	 */
	private void saveDefaultCriteria(String criteria) {
		preferencesEditor.putString(WiseApplication.getUserId() + "defaultListCriteria", criteria.toString());
		preferencesEditor.commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * Asks the server for the user's rights on the entity and keeps the "create" flag for the add
	 * button.
	 */
	private void checkPrivileges(String entity) {
		RequestParams params = new RequestParams();
		params.put("entity", entity);
		HttpUtils.sendRequest("mobileApp/checkEntityPrivileges", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (JsonUtils.hasError(content)) {
					ToastUtils.showToast(getActivity(), JsonUtils.getErrorOrDefault(content, ""));
				} else {
					Map<String, Boolean> privileges = JsonUtils.fromJson(content, new TypeToken<Map<String, Boolean>>() {
					});
					// The answer must contain "create": a missing value can't be unboxed into the
					// boolean field.
					hasCreatePrivilege = privileges.get("create");
				}
			}
		});
	}

	/**
	 * One menu item per current sort choice, then a settings item last. The title keeps the arrow,
	 * because showOrderByMenu matches on it, while the text shown drops it. The item equal to
	 * currentOrderLabel gets the blue icon, and the arrow picks the asc or desc icon.
	 */
	private ArrayList<ActionItem> buildSortItems() {
		sortItems = new ArrayList<ActionItem>();
		for (CustomizableLayoutField familyFields : orderByFields) {
			ActionItem item;
			String displayLabel = familyFields.getDisplayLabel();
			String displayLableText = familyFields.getDisplayLabel().replace("↑", "").replace("↓", "");
			if (currentOrderLabel.equals(displayLabel)) {
				if (displayLabel.contains("↑")) {
					item = new ActionItem(displayLabel,
							displayLableText,
							R.drawable.iconfont_sort_asc_blue_32);
					sortItems.add(item);
				} else {
					item = new ActionItem(displayLabel,
							displayLableText,
							R.drawable.iconfont_sort_desc_blue_32);
					sortItems.add(item);
				}
			} else {
				if (displayLabel.contains("↑")) {
					item = new ActionItem(displayLabel,
							displayLableText,
							R.drawable.iconfont_sort_asc_32);
					sortItems.add(item);
				} else {
					item = new ActionItem(displayLabel,
							displayLableText,
							R.drawable.iconfont_sort_desc_32);
					sortItems.add(item);
				}
			}
		}
		// Icon id 0 gives the settings item no sort icon.
		ActionItem itemSetting = new ActionItem(
				LanguageManager.translate("btnSetting"), LanguageManager.translate("setMoreSortFields"), 0);
		sortItems.add(itemSetting);
		return sortItems;
	}

	/**
	 * Shows or hides one filter row's content on each tap and swaps its arrow; every row has its
	 * own instance, and each starts collapsed, so the first tap expands it.
	 */
	class ExpandToggleListener implements View.OnClickListener {
		private boolean isExpand = false;
		private LinearLayout childView;
		private ImageView arrow;

		public ExpandToggleListener(LinearLayout container, ImageView arrow) {
			this.childView = container;
			this.arrow = arrow;
		}

		@Override
		public void onClick(View arg0) {
			if (isExpand) {
				childView.setVisibility(View.GONE);
				setArrowIcon(arrow, IconFonts.IconGlyph.fa_angle_down);
				isExpand = false;
			} else {
				childView.setVisibility(View.VISIBLE);
				setArrowIcon(arrow, IconFonts.IconGlyph.fa_angle_up);
				isExpand = true;
			}
		}
	}

}
