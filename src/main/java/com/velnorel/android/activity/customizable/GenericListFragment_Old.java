/*
 * Shows a customizable entity list with a keyword search box, an order-by popup menu and a
 * slide-down filter popup, and turns user input into SQL-like where clauses that it hands to the
 * inherited list loader. onCreateView reads the entity name, opens a per-entity preferences file,
 * loads the list with a match-all clause, wires the listeners and builds the popup. The popup's
 * filter controls come from a server request (loadSearchFields, then SearchFieldsCallback, then
 * renderSearchFields). Each add*Filter method registers its inputs in per-type maps keyed by field
 * name, and applyFilters and resetFilters read those maps. onActivityResult stores field and sort
 * choices in preferences and patches or reloads the list according to the result code.
 */
package com.velnorel.android.activity.customizable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.CustomizableListFragment;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.adapter.NearbyClickListener;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.MobileListFilter;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.popup.OrderByPopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Behavior is spread over small listener and callback classes that each receive this fragment.
 * Those classes call back into the package-private and final methods here.
 */
public class GenericListFragment_Old extends CustomizableListFragment {

	/**
	 * Taken from the "entityName" argument. It names the preferences file and is passed to the
	 * first list load.
	 */
	String entityName;

	View rootView;
	RelativeLayout headerBar;
	RelativeLayout searchHeader;
	ClearEditText searchInput;
	LinearLayout orderByContainer;
	/**
	 * Filled by setupOrderByButton from getListFilters; null or empty hides the order-by
	 * container.
	 */
	List<MobileListFilter> filterList;

	TextView orderByValue;
	TextView filterSummary;

	private RelativeLayout popupAnchor;
	private RelativeLayout orderByButton;
	TextView orderByText;

	private RelativeLayout filterBar;
	private TextView filterText;

	/**
	 * Backed by the preferences file named entityName + "SearchFields". Every key in it is
	 * prefixed with the current user id, so each user keeps separate choices.
	 */
	SharedPreferences searchPrefs;
	private SharedPreferences.Editor searchPrefsEditor;

	/**
	 * Created once in setupFilterPopup; applyFilters dismisses it only after it builds a non-empty
	 * clause.
	 */
	PopupWindow popupWindow;

	private RelativeLayout popupItemFirst;
	private RelativeLayout popupItemSecond;
	private RelativeLayout popupItemThird;
	private RelativeLayout popupItemFourth;

	/**
	 * Parent of every filter row in the popup. onActivityResult empties it with removeAllViews
	 * before re-rendering.
	 */
	private LinearLayout fieldContainer;
	/**
	 * Natural height of the search header, measured before layout, used to size the popup below
	 * it.
	 */
	int anchorHeight;

	/**
	 * Match-all condition with the default ordering; it is the where clause until a search or
	 * filter replaces it.
	 */
	private final String defaultWhereClause = "(1=1) order by modifiedOn desc";

	private boolean initialLoad = true;

	private final String defaultOrderSuffix = " order by modifiedOn desc";
	
	/**
	 * Appended by applyFilters to every filter clause. buildSearchClause does not use it and
	 * always orders by modifiedOn descending.
	 */
	String orderSuffix = defaultOrderSuffix;
	
	/**
	 * Replaced on every setIconDrawable call, so it only ever holds the most recently created
	 * icon.
	 */
	private com.b.a.a.a iconDrawable;
	
	/**
	 * Shared by togglePickListOption and flipOptionState; after a toggle it holds the new state of
	 * the option just tapped.
	 */
	private boolean checkedState = false;

	/**
	 * Field name to a set of condition strings such as "(status =3)". applyFilters OR-joins each
	 * set; an empty set is stored but skipped.
	 */
	private Map<String, Set<String>> selectedValues = new HashMap<String, Set<String>>();

	/**
	 * Field name to option index to checked flag. addPickListFilter sets every index to false, and
	 * flipOptionState flips one entry.
	 */
	private Map<String, Map<Integer, Boolean>> pickListChecked = new HashMap<String, Map<Integer, Boolean>>();

	/**
	 * Text inputs keyed by field name. A duplicate field name replaces the earlier entry, so only
	 * the last input is read.
	 */
	private Map<String, EditText> textFilters = new HashMap<String, EditText>();

	/**
	 * Option containers keyed by field name; resetFilters walks their children to redraw the check
	 * icons.
	 */
	private Map<String, LinearLayout> pickListContainers = new HashMap<String, LinearLayout>();

	/**
	 * Lower and upper date inputs per field; applyFilters emits a strict ">" bound for this map
	 * and a "<=" bound for dateToFields.
	 */
	private Map<String, EditText> dateFromFields = new HashMap<String, EditText>();

	private Map<String, EditText> dateToFields = new HashMap<String, EditText>();

	/**
	 * Lookup inputs that show only the chosen display text; the id used in the clause is kept in
	 * lookupValues.
	 */
	private Map<String, EditText> lookupFields = new HashMap<String, EditText>();

	/**
	 * Field name to the id chosen through the result code 2001 branch of onActivityResult;
	 * applyFilters compares the field with this id, not with the shown text.
	 */
	private Map<String, String> lookupValues = new HashMap<String, String>();

	/**
	 * Number range inputs per field, read by applyFilters only when the text passes isNumeric.
	 */
	private Map<String, EditText> numberFromFields = new HashMap<String, EditText>();

	private Map<String, EditText> numberToFields = new HashMap<String, EditText>();

	/**
	 * Must contain a field's entries before addPickListFilter or addPickListOption runs for it,
	 * because both read the list by index.
	 */
	private Map<String, List<PickListEntry>> pickListEntries = new HashMap<String, List<PickListEntry>>();

	private List<String> pickListFieldNames = new ArrayList<String>();

	/**
	 * Reassigned from the returned field list in the request 1001 branch of onActivityResult;
	 * resetFilters rebuilds pick-list states from it.
	 */
	ArrayList<CustomizableLayoutField> selectedFields = new ArrayList<CustomizableLayoutField>();

	ArrayList<CustomizableLayoutField> unselectedFields = new ArrayList<CustomizableLayoutField>();

	/**
	 * Replaced on each showOrderByDialog call with the lists built by buildOrderByFieldMap.
	 */
	ArrayList<CustomizableLayoutField> orderSelectedFields = new ArrayList<CustomizableLayoutField>();

	ArrayList<CustomizableLayoutField> orderUnselectedFields = new ArrayList<CustomizableLayoutField>();
	
	/**
	 * Current sort label. Its trailing arrow decides which arrow showOrderByDialog appends to the
	 * matching field label.
	 */
	String defaultOrderLabel = "最后修改时间↓";

	/**
	 * Source list for buildOrderByFieldMap and the request 1001 branch; it must be set before
	 * either runs or they fail with a null list.
	 */
	ArrayList<CustomizableLayoutField> allFields;

	/**
	 * Order matters: super supplies the root view, views are looked up before listeners use them,
	 * and setupFilterPopup runs last because it measures the header and starts the search-field
	 * request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Arguments must be present. A missing key yields a null name and a preferences file
		// called "nullSearchFields".
		this.entityName = getArguments().getString("entityName");

		searchPrefs = getActivity().getSharedPreferences(
				entityName + "SearchFields", getActivity().MODE_PRIVATE);

		searchPrefsEditor = searchPrefs.edit();

		headerBar = (RelativeLayout) rootView.findViewById(com.velnorel.android.R.id.relativeLayout_header);

		// popupAnchor and searchHeader are looked up by the same id, so both refer to one view.
		popupAnchor = (RelativeLayout) rootView.findViewById(com.velnorel.android.R.id.rl_search_head);
		
		searchHeader = (RelativeLayout) rootView.findViewById(com.velnorel.android.R.id.rl_search_head);

		searchInput = (ClearEditText) rootView.findViewById(com.velnorel.android.R.id.txt_search_key);

		orderByContainer = (LinearLayout) rootView.findViewById(com.velnorel.android.R.id.linearLayout_filter);

		orderByValue = (TextView) rootView.findViewById(com.velnorel.android.R.id.textView_filter);

		filterSummary = (TextView) rootView.findViewById(com.velnorel.android.R.id.textView_allContacts);
		
		orderByButton = (RelativeLayout) rootView.findViewById(com.velnorel.android.R.id.rl_orderByListener);
		
		orderByText = (TextView) rootView.findViewById(com.velnorel.android.R.id.tv_filterName);
		

		filterBar = (RelativeLayout) rootView.findViewById(com.velnorel.android.R.id.rl_filter);
		
		filterText = (TextView) rootView.findViewById(com.velnorel.android.R.id.tv_filter);

		// Set before the first load so that later getWhereClause calls return the match-all
		// clause.
		setWhereClause(defaultWhereClause);

		bindSearchBar();
		
		setupFilterBarListener();
		
		setupOrderByListener();
		
		// Only this first load gets a callback; later loads in this class pass null.
		SearchLoadCallback loadCallback = new SearchLoadCallback(this);

		loadListData(getActivity(), entityName, null, defaultWhereClause, createSearchAdapter(), loadCallback, true);

		setupListeners();
		
		setupFilterPopup();

		return rootView;
	}

	/**
	 *  Initialize filter popupWindow
	 */
	private void setupFilterPopup() {

		// Screen size in pixels; the popup fills the width less 100 px and the height below the
		// header and status bar.
		DisplayMetrics metric = new DisplayMetrics();
		metric = getResources().getDisplayMetrics();

		int widthPopupReal = metric.widthPixels;
		int heightPopupReal = metric.heightPixels;

		// UNSPECIFIED specs give the anchor's natural size, because in onCreateView no layout pass
		// has run and getHeight would still be 0.
		int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popupAnchor.measure(wSpec, hSpec);

		anchorHeight = popupAnchor.getMeasuredHeight();

		View view = getActivity().getLayoutInflater().inflate(com.velnorel.android.R.layout.popupmenu_dialog, null);
		// Example: a 1080x1920 screen, a 144 px header and a 72 px status bar give a 980x1704
		// popup.
		popupWindow = new PopupWindow(view, widthPopupReal - 100, heightPopupReal - anchorHeight - getStatusBarHeight());

		// A non-null background lets PopupWindow close on outside touches on older platform
		// versions, together with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Focusable is needed so the EditTexts in the popup can take keyboard input, and
		// ADJUST_PAN keeps the focused one visible.
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		popupWindow.setAnimationStyle(com.velnorel.android.R.style.AnimTop);

		popupWindow.setOnDismissListener(new PopupDismissListener(this));

		// Every filter row produced by renderSearchFields is added to this container inside the
		// popup view.
		fieldContainer = (LinearLayout) view.findViewById(com.velnorel.android.R.id.ll_filterfiel);

		popupItemFirst = (RelativeLayout) view.findViewById(com.velnorel.android.R.id.rl_filterdate);
		popupItemSecond = (RelativeLayout) view.findViewById(com.velnorel.android.R.id.rl_filteritem);
		popupItemThird = (RelativeLayout) view.findViewById(com.velnorel.android.R.id.rl_sort);
		popupItemFourth = (RelativeLayout) view.findViewById(com.velnorel.android.R.id.rl_personfilter);

		// Each of the four header items gets its own listener bound to this fragment; the fourth
		// uses ClearItemClickListener.
		popupItemSecond.setOnClickListener(new FilterItemClickListener(this));
		
		popupItemFirst.setOnClickListener(new DateItemClickListener(this));
				
		popupItemThird.setOnClickListener(new SortItemClickListener(this));
		
		popupItemFourth.setOnClickListener(new ClearItemClickListener(this));

		// Runs once per popup setup. The rows arrive asynchronously, so the popup may open before
		// any rows exist.
		loadSearchFields();
	}

	private void loadSearchFields() {

		// Sends the entity name to the search-field endpoint; SearchFieldsCallback receives the
		// response.
		RequestParams params = new RequestParams();

		params.put("entity", getEntityName());

		ApiClient.post("mobileApp/getSearchFieldsInMobile", params, new SearchFieldsCallback(this));
	}

	/**
	 * Render search fields
	 * @param fields
	 */
	private void renderSearchFields(ArrayList<CustomizableLayoutField> fields) {
		
		// Picks one filter widget per field by field type, in the order given, and appends it to
		// fieldContainer.
		List<String> temp = new ArrayList<String>();
		StringBuffer pickName = new StringBuffer();

		for (CustomizableLayoutField f : fields) {
			
			// Stops at the first field once the fragment is detached, because every add method
			// inflates through getActivity().
			if (getActivity() == null) {
				break;
			}
			
			// Only this check is case-sensitive. For example "picklist" matches none of the
			// branches and falls through to a text filter, while "Email" matches "email" and also
			// becomes a text filter. A null type throws here.
			if (f.getFieldType().equals("PickList")) {

				pickName.append(f.getFieldName()).append(",");
				temp.add(f.getFieldName());
				// Entries are stored before addPickListFilter, which reads them back by field
				// name.
				pickListEntries.put(f.getFieldName(), f.getListEntries());
				addPickListFilter(f);
				
			} else if ("phone".equalsIgnoreCase(f.getFieldType()) || 
					"qq".equalsIgnoreCase(f.getFieldType()) || 
					"weibo".equalsIgnoreCase(f.getFieldType()) || 
					"wechat".equalsIgnoreCase(f.getFieldType()) || 
					"url".equalsIgnoreCase(f.getFieldType()) || 
					"email".equalsIgnoreCase(f.getFieldType()) || 
					"Text".equalsIgnoreCase(f.getFieldType()) || 
					"location".equalsIgnoreCase(f.getFieldType()) || 
					"TextArea".equalsIgnoreCase(f.getFieldType())) {
				
				addTextFilter(f);
				
			} else if ("Date".equalsIgnoreCase(f.getFieldType())) {
				
				addDateFilter(f,false);
				
			} else if ("DateTime".equalsIgnoreCase(f.getFieldType())) {
				
				addDateFilter(f,true);
				
			} else if ("Lookup".equalsIgnoreCase(f.getFieldType())) {
				
				addLookupFilter(f);
								
			} else if ("int".equalsIgnoreCase(f.getFieldType()) || 
					"decimal".equalsIgnoreCase(f.getFieldType()) || 
					"money".equalsIgnoreCase(f.getFieldType()) || 
					"percent".equalsIgnoreCase(f.getFieldType())) {
				
				addNumberFilter(f);
				
			} else {			
				addTextFilter(f);
			}
		}
	}

	/**
	 * Add number field filter
	 * @param f
	 */
	private void addNumberFilter(CustomizableLayoutField f) {
		
		// Collapsible header: label, down-arrow icon and a body LinearLayout that holds the range
		// row.
		View textRoot = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter, null);

		TextView tvSearchName = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_filter_name);

		ImageView ivIcon = (ImageView) textRoot.findViewById(com.velnorel.android.R.id.iv_filter_icon);
		
		LinearLayout ll = (LinearLayout) textRoot.findViewById(com.velnorel.android.R.id.ll_filterview);
		
		tvSearchName.setText(f.getDisplayLabel());
		
		setIconDrawable(ivIcon, com.b.a.a.c.fa_angle_down);

		fieldContainer.addView(textRoot);
		
		// One range row per field, registered in numberFromFields and numberToFields under the
		// field name.
		addNumberRangeRow(f.getFieldName(), ll);
				
		// Tapping anywhere on the header row toggles the body and receives the icon to update.
		textRoot.setOnClickListener(new ExpandToggleListener(this, ll, ivIcon));
	}

	/**
	 * Add number range rows
	 * @param fieldName
	 * @param ll
	 */
	private void addNumberRangeRow(String fieldName, LinearLayout ll) {
		
		// Two inputs, lower and upper bound, each with its own tappable clear area.
		View row = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter_record, null);

		EditText start = (EditText) row.findViewById(com.velnorel.android.R.id.et_filterstart);

		EditText end = (EditText) row.findViewById(com.velnorel.android.R.id.et_filterend);
		
		RelativeLayout rl_hide_returnupperlower_start = (RelativeLayout) row.findViewById(com.velnorel.android.R.id.rl_hide_returnupperlower_start);
		
		RelativeLayout rl_hide_returnupperlower_end = (RelativeLayout) row.findViewById(com.velnorel.android.R.id.rl_hide_returnupperlower_end);

		ll.addView(row);
		
		// Keyed by field name, so applyFilters can turn each bound into a condition on that
		// column.
		numberFromFields.put(fieldName, start);
		
		numberToFields.put(fieldName, end);
		
		rl_hide_returnupperlower_start.setOnClickListener(new ClearNumberListener(this, start));
		
		rl_hide_returnupperlower_end.setOnClickListener(new ClearDateListener(this, end));
	}


	/**
	 * Add lookup control
	 * @param f
	 */
	private void addLookupFilter(CustomizableLayoutField f) {

		// Lookup rows have no collapsible body; the single input is driven by a touch listener
		// instead of typing.
		View textRoot = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter_return, null);

		TextView tvSearchName = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_returnname);

		EditText filterInput = (EditText) textRoot.findViewById(com.velnorel.android.R.id.et_lookup_filter);

		tvSearchName.setText(f.getDisplayLabel());

		fieldContainer.addView(textRoot);
		
		// Holds the input only for its text; the id that reaches the query is stored later in
		// lookupValues.
		lookupFields.put(f.getFieldName(), filterInput);
		
		// The listener receives the field definition; the chosen value comes back through the
		// result code 2001 branch of onActivityResult.
		filterInput.setOnTouchListener(new LookupTouchListener(this, f));
	}

	/**
	 * Add date control
	 * @param f
	 * @param isDateTime
	 */
	private void addDateFilter(CustomizableLayoutField f,boolean isDateTime) {

		// Same collapsible header layout as the number filter, with a date range row in the body.
		View textRoot = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter, null);

		TextView tvSearchName = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_filter_name);

		ImageView ivIcon = (ImageView) textRoot.findViewById(com.velnorel.android.R.id.iv_filter_icon);

		LinearLayout ll = (LinearLayout) textRoot.findViewById(com.velnorel.android.R.id.ll_filterview);

		TextView tvSelected = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_seclected);

		tvSearchName.setText(f.getDisplayLabel());

		setIconDrawable(ivIcon, com.b.a.a.c.fa_angle_down);

		fieldContainer.addView(textRoot);
		
		// isDateTime is passed on to the row's click listeners; the row itself is the same for
		// both types.
		addDateRangeRow(f.getFieldName(), ll, isDateTime);
		
		textRoot.setOnClickListener(new ExpandToggleListener(this, ll, ivIcon));
	}

	/**
	 * Add dateRange controls
	 * @param fieldName
	 * @param ll
	 * @param isDateTime
	 */
	private void addDateRangeRow(String fieldName, LinearLayout ll, boolean isDateTime) {

		// Start and end inputs, each with a clear icon and a tappable area, registered under the
		// field name.
		View row = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter_dateitem, null);

		EditText start = (EditText) row.findViewById(com.velnorel.android.R.id.et_filterstart);

		ImageView startClear = (ImageView) row.findViewById(com.velnorel.android.R.id.iv_returnupperlowerclear_start);

		EditText end = (EditText) row.findViewById(com.velnorel.android.R.id.et_filterend);

		ImageView endClear = (ImageView) row.findViewById(com.velnorel.android.R.id.iv_returnupperlowerclear_end);
		
		RelativeLayout rl_hide_returnupperlower_start = (RelativeLayout) row.findViewById(com.velnorel.android.R.id.rl_hide_returnupperlower_start);
		
		RelativeLayout rl_hide_returnupperlower_end = (RelativeLayout) row.findViewById(com.velnorel.android.R.id.rl_hide_returnupperlower_end);

		ll.addView(row);

		dateFromFields.put(fieldName, start);
		
		dateToFields.put(fieldName, end);

		// Each bound gets an open listener (tappable area) and a clear listener (icon), each given
		// the input and icon it acts on.
		rl_hide_returnupperlower_start.setOnClickListener(new DateFromClickListener(this, isDateTime, start, startClear));

		startClear.setOnClickListener(new DateFromClearListener(this, startClear, start));
		
		rl_hide_returnupperlower_end.setOnClickListener(new DateToClickListener(this, isDateTime, end, endClear));

		endClear.setOnClickListener(new DateToClearListener(this, endClear, end));
	}

	/**
	 * Add pickList filter
	 * @param f
	 */
	private void addPickListFilter(CustomizableLayoutField f) {

		// Collapsible header whose body gets one checkbox-style option view per pick-list entry.
		View textRoot = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter, null);

		TextView tvSearchName = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_filter_name);

		ImageView ivIcon = (ImageView) textRoot.findViewById(com.velnorel.android.R.id.iv_filter_icon);

		LinearLayout ll = (LinearLayout) textRoot.findViewById(com.velnorel.android.R.id.ll_filterview);

		TextView tvSelected = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_seclected);

		tvSearchName.setText(f.getDisplayLabel());

		setIconDrawable(ivIcon, com.b.a.a.c.fa_angle_down);

		fieldContainer.addView(textRoot);

		Map<Integer, Boolean> tempFieldState = new HashMap<Integer, Boolean>();

		// A null entry list throws here. With zero entries the field gets an empty state map and
		// no container, so resetFilters has nothing to redraw for it.
		for (int i = 0; i < pickListEntries.get(f.getFieldName()).size(); i++) {
			
			// Option index i matches the entry index in pickListEntries, which flipOptionState
			// relies on.
			tempFieldState.put(i, false);
			
			addPickListOption(f.getFieldName(), ll, i);
			
			pickListContainers.put(f.getFieldName(), ll);
		}
		
		// Stored after the loop so flipOptionState finds an unchecked state for every option
		// index.
		pickListChecked.put(f.getFieldName(), tempFieldState);

		textRoot.setOnClickListener(new ExpandToggleListener(this, ll, ivIcon));
	}

	/**
	 * Add Text field filter
	 * @param f
	 */
	private void addTextFilter(CustomizableLayoutField f) {

		// Plain text row. Its input text becomes a "like" condition in applyFilters.
		View textRoot = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter_return, null);

		TextView tvSearchName = (TextView) textRoot.findViewById(com.velnorel.android.R.id.tv_returnname);

		EditText filterInput = (EditText) textRoot.findViewById(com.velnorel.android.R.id.et_lookup_filter);

		tvSearchName.setText(f.getDisplayLabel());

		fieldContainer.addView(textRoot);
		
		textFilters.put(f.getFieldName(), filterInput);
	}

	/**
	 * Add the option view of the pickList entry at index to the container
	 * @param fieldName
	 * @param container
	 * @param index
	 */
	private void addPickListOption(String fieldName, LinearLayout container, int index) {

		// Builds one option row with the entry label and an empty-square icon.
		View optionView = LayoutInflater.from(getActivity()).inflate(com.velnorel.android.R.layout.p_search_filter_item, null);

		TextView tvOption = (TextView) optionView.findViewById(com.velnorel.android.R.id.tv_filterlabel);

		ImageView ivCheck = (ImageView) optionView.findViewById(com.velnorel.android.R.id.iv_filtericon);

		tvOption.setText(pickListEntries.get(fieldName).get(index).getLabel());

		setIconDrawable(ivCheck, com.b.a.a.c.fa_square_o);

		// The tag "fieldName,value" (for example "status,3") is split on the comma in
		// togglePickListOption. The format holds only if neither part contains a comma.
		optionView.setTag(fieldName + "," + pickListEntries.get(fieldName).get(index).getValue());

		container.addView(optionView);

		optionView.setOnClickListener(new PickListOptionClickListener(this, fieldName, index));
	}


	/**
	 * Toggle a pickList option and update its filter condition; the value is read from the view's tag.
	 * @param v
	 * @param fieldName
	 * @param index
	 */
	private void togglePickListOption(View v, String fieldName, int index) {
		
		// Tapping an option closes the keyboard that a text filter in the popup may have opened.
		hideKeyboard(v);

		String value = (String) v.getTag();

		// Example: the tag "status,3" gives val "3", which is placed unquoted in the condition.
		String val = value.split(",")[1];

		// A non-empty stored set is reused by reference, so add and remove change the map's set
		// directly; otherwise a fresh set is used.
		Set<String> selectedVal = selectedValues.get(fieldName);

		Set<String> temp = new HashSet<String>();

		if (selectedVal != null && selectedVal.size() > 0) {
			temp = selectedVal;
		}

		// Guards against a tag from another field; when it differs nothing flips and the set is
		// stored unchanged.
		if (value.split(",")[0].equals(fieldName)) {

			checkedState = flipOptionState(v, fieldName, index);

			if (checkedState) {

				// For field "status" and value "3" this adds "(status =3)". Tapping again removes
				// the same string.
				temp.add("(" + fieldName + " =" + val + ")");

			} else {

				temp.remove("(" + fieldName + " =" + val + ")");
			}
		}

		// Stored even when empty; applyFilters skips sets of size 0.
		selectedValues.put(fieldName, temp);
	}

	/**
	 * change the childView state
	 * @param v
	 * @param fieldName
	 * @param index
	 * @return
	 */
	private boolean flipOptionState(View v, String fieldName, int index) {

		// Reads the stored state for this option index, swaps the icon, writes the inverted state
		// back and returns it. The field must already be in pickListChecked.
		ImageView ivCheck = (ImageView) v.findViewById(com.velnorel.android.R.id.iv_filtericon);

		checkedState = pickListChecked.get(fieldName).get(index);

		if (checkedState == false) {
			setIconDrawable(ivCheck, com.b.a.a.c.fa_check_square_o);

			checkedState = true;
			
			pickListChecked.get(fieldName).put(index, checkedState);

		} else {
			setIconDrawable(ivCheck, com.b.a.a.c.fa_square_o);

			checkedState = false;
			
			pickListChecked.get(fieldName).put(index, checkedState);
		}
		return checkedState;
	}

	/**
	 * Hide keyboard
	 * @param v
	 */
	private void hideKeyboard(View v) {
		
		// Requires an attached fragment; the view's window token tells the input manager which
		// window to hide the keyboard for.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * show keyboard
	 * @param context
	 * @param view
	 */
	public static void showKeyboard(Context context, View view) {
		
		// Flags 0 asks for the keyboard without any forcing flags.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		
		imm.showSoftInput(view, 0);
	}

	/**
	 * set the icon drawable for the given icon value
	 * @param iv
	 * @param res
	 */
	private void setIconDrawable(ImageView iv, com.b.a.a.c res) {

		// A new instance is built for each call, so views never share one drawable object.
		iconDrawable = new com.b.a.a.a(getActivity(), res);

		iconDrawable.d(com.velnorel.android.R.color.wise_greytext).a(32).setAlpha(200);

		iv.setBackgroundDrawable(iconDrawable);
	}

	/**
	 * Register the list listeners.
	 */
	private void setupListeners() {
		// The customize listener is only registered when the host activity is a CustomizeActivity;
		// the refresh listener is always registered.
		if (getActivity() instanceof CustomizeActivity) {
			setCustomizeListener(new CustomizeActivityListener(this));
		}

		setRefreshListener(new ListRefreshListener(this));
	}

	/**
	 * Register the search input listener.
	 */
	private void bindSearchBar() {

		// Registers the text watcher that receives input from the search box.
		setSearchListener(new SearchTextWatcher(this));
	}

	/**
	 * search item via this clause and then refresh list
	 */
	final void buildSearchClause() {

		// Builds a clause that matches the typed key against every searchable list cell, then
		// reloads. It replaces any clause set by applyFilters.
		String key = searchInput.getText().toString();

		String clause = "";

		for (Cell cell : getListLayout().obtainCells()) {

			// Reference and picklist cells get an "&" before their name; text, textarea and multi
			// cells use the bare name; other cell types are not searched.
			if (cell.getType().equals("reference") || cell.getType().equals("picklist")) {

				if (clause != "") {
					// "%%" becomes a literal "%" and "%1$s" becomes the key after String.format
					// below. Example: cells name(text) and owner(reference) with key "ab" give
					// "(1=1) and (name like '%ab%' or &owner like '%ab%') order by modifiedOn
					// desc".
					clause = clause + " or &" + cell.getName() + " like '%%%1$s%%'";
				} else {
					clause += "&" + cell.getName() + " like '%%%1$s%%'";
				}
			} else if (cell.getType().equals("textarea") || cell.getType().equals("text") || cell.getType().equals("multi")) {

				if (clause != "") {

					clause = clause + " or " + cell.getName() + " like '%%%1$s%%'";

				} else {

					clause += cell.getName() + " like '%%%1$s%%'";
				}
			}
		}

		if (TextUtils.isEmpty(clause)) {

			// With no searchable cells the clause matches nothing, rather than showing the whole
			// list for a keyword.
			clause = "(1=0) order by modifiedOn desc";

		} else {
			// filter list
			clause = "(1=1) and (" + clause + ") order by modifiedOn desc";

			// The key is passed as a format argument, so a "%" in it is not read as a format code.
			// Quotes are doubled first, so "O'Neil" becomes "O''Neil".
			clause = String.format(clause, escapeQuotes(key));
		}

		setWhereClause(clause);

		// Reload with no callback. getWhereClause returns the clause set just above.
		loadListData(getActivity(), getEntityName(), null, getWhereClause(), createSearchAdapter(), null, true);
	}

	/**
	 * set the list filter click listener, or show the summary when there are no filters
	 */
	final void setupOrderByButton() {
		// With filters the container opens the order-by menu on click. Without them the container
		// is hidden and a fixed prefix plus the entity label is shown instead.
		filterList = getListFilters();
		
		if ((filterList != null) && (filterList.size() > 0)) {
			orderByContainer.setOnClickListener(new OrderByOpenListener(this));
			
		} else {
			orderByContainer.setVisibility(View.GONE);
			filterSummary.setVisibility(View.VISIBLE);
			filterSummary.setText("全部" + getEntityLabel());
		}
	}

	protected void setupOrderByListener() {
		
		// The order-by button opens showOrderByDialog through OrderByButtonListener.
		orderByButton.setOnClickListener(new OrderByButtonListener(this));
	}

	final void showOrderByDialog() {
		
		// Rebuilds the selected and unselected sort fields from preferences each time, so saved
		// changes appear on the next open.
		Map<String,ArrayList<CustomizableLayoutField>> filterFieldList = buildOrderByFieldMap();
		
		List<String> selectedLable = new ArrayList<String>();
		
		List<String> unselectedLable = new ArrayList<String>();

		ArrayList<CustomizableLayoutField> selectedList = filterFieldList.get("isOrderShowBy");
		
		ArrayList<CustomizableLayoutField> allList = filterFieldList.get("noOrderShowBy");

		orderSelectedFields = selectedList;
		
		orderUnselectedFields = allList;
		
		// A LinkedHashMap keeps menu entries in the order of the selected fields, with the "more"
		// entry always last.
		LinkedHashMap<String, String> resultValue = new LinkedHashMap<String, String>();
		
		for (CustomizableLayoutField f : orderSelectedFields) {
			
			// Example: with the default label "X↓", a field labelled "X" gets the key "X↓", and
			// any other label stays as is. Stripping either arrow lets the comparison work
			// whichever arrow is current.
			if (!f.getDisplayLabel().equals(defaultOrderLabel.replace("↓", "")) && !f.getDisplayLabel().equals(defaultOrderLabel.replace("↑", ""))) {
				
				resultValue.put(f.getDisplayLabel(), f.getDisplayLabel());
				
			} else if (defaultOrderLabel.endsWith("↓")) {
				
				resultValue.put(f.getDisplayLabel()+"↓", f.getDisplayLabel()+"↓");
				
			} else if (defaultOrderLabel.endsWith("↑")) {
				
				resultValue.put(f.getDisplayLabel()+"↑", f.getDisplayLabel()+"↑");
			}
			
		}
		
		// The last entry uses a string resource as its key and opens the screen for choosing more
		// sort fields.
		resultValue.put(getString(com.velnorel.android.R.string.more_orderby), "设置更多排序字段");

		// The menu is anchored to the order-by button, and the current default label is passed so
		// it can be marked.
		OrderByPopupMenu.show(orderByButton.getContext(), orderByButton, defaultOrderLabel, resultValue, new OrderByDialogCallback(this));
	}

	/**
	 * Returns the sort-field lists under the keys "isOrderShowBy" and "noOrderShowBy". These local
	 * lists shadow the fields of the same name, which this method leaves untouched.
	 */
	public Map<String,ArrayList<CustomizableLayoutField>> buildOrderByFieldMap() {
		Map<String,ArrayList<CustomizableLayoutField>> resultMap = new HashMap<String, ArrayList<CustomizableLayoutField>>();
		
		List<String> selectedLable = new ArrayList<String>();

		
		ArrayList<CustomizableLayoutField> allFieldsList =  allFields;	
	
		// Saved format, written by the request 2222 branch of onActivityResult:
		// "name,asc$$$other,desc".
		String orderFields = searchPrefs.getString(String.valueOf(WiseApplication.getUserId()) + "GenericOrderByFields", null);		
		
		ArrayList<CustomizableLayoutField> orderSelectedFields = new ArrayList<CustomizableLayoutField>();
		
		ArrayList<CustomizableLayoutField> orderUnSelectedFields = new ArrayList<CustomizableLayoutField>();
		
		ArrayList<CustomizableLayoutField> selectedFields = new ArrayList<CustomizableLayoutField>();
		
		ArrayList<CustomizableLayoutField> unselectedFields = new ArrayList<CustomizableLayoutField>();
		
		if (orderFields != null && orderFields.length() > 0) {
			
			// "$" is escaped because split takes a regex; without the escapes "$" would match
			// end-of-input and nothing would split.
			String[] strArray = orderFields.split("\\$\\$\\$");
			
			for (int i = 0; i < strArray.length; i++) {
				
				// The outer loop runs over saved entries, so selected fields follow the saved
				// order. PickList fields are never sort candidates.
				for(int j = 0;j < allFieldsList.size();j ++){
					CustomizableLayoutField cf = allFieldsList.get(j);
					String fieldName = cf.getFieldName();
					String type = cf.getFieldType();
					String showBy = cf.getDisplayLabel();
					if (!"PickList".equals(type)) {
						if (strArray[i].split(",")[0].equals(fieldName)) {
							selectedFields.add(cf);
						}
					}
				}
			}
			
			for (int i = 0 ; i < allFieldsList.size();i++) {
				
				CustomizableLayoutField c = allFieldsList.get(i);
				
				if (!"PickList".equals(c.getFieldType())) {
					
					unselectedFields.add(c);
				}
			}
			
			// removeAll uses equals, so selected instances, shared with allFields here, drop out
			// of the candidate list.
			unselectedFields.removeAll(selectedFields);
		} else {
			
			// Without a saved order, modifiedOn alone starts selected and every other non-PickList
			// field starts unselected.
			for (int i = 0; i < allFieldsList.size(); i++) {
				
				CustomizableLayoutField c = allFieldsList.get(i);
				
				if (!"PickList".equals(allFieldsList.get(i).getFieldType())) {
					if (!"modifiedOn".equals(allFieldsList.get(i).getFieldName())) {
						try {
							String oldName = c.getDisplayLabel();
							CustomizableLayoutField field = new CustomizableLayoutField();
							// The lists hold clone() copies rather than the allFields instances. A
							// field whose clone fails is only logged and is left out of both
							// lists.
							field = (CustomizableLayoutField) c.clone();
							field.setDisplayLabel(oldName);
							unselectedFields.add(field);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						
					} else {
						
							try {
								String oldName = c.getDisplayLabel();
								CustomizableLayoutField field = new CustomizableLayoutField();
								field = (CustomizableLayoutField) c.clone();
								field.setDisplayLabel(oldName);
								selectedFields.add(field);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
						}
					}
				} 
			} 
	}
		
		resultMap.put("isOrderShowBy", selectedFields);
		resultMap.put("noOrderShowBy", unselectedFields);
		return resultMap;
	}


	/**
	 * Looks up the platform's status_bar_height dimension by name, so the result depends on the
	 * platform defining that resource.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		Resources resources = getActivity().getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		result = resources.getDimensionPixelSize(resourceId);
		Log.v("dbw", "Status height:" + result);
		return result;
	}

	protected void setupFilterBarListener() {

		// Computed once here and handed to the listener, not re-read on each click.
		int statusBarHeight = getStatusBarHeight();
		
		filterBar.setOnClickListener(new FilterBarClickListener(this, statusBarHeight));
	}

	final NearbyClickListener createSearchAdapter() {
		// A new factory is returned for each call, and every loadListData call in this class
		// receives one.
		return new SearchListAdapterFactory(this);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 1001 returns the chosen filter fields. They are saved, split into selected and
		// unselected lists, and the filter rows are rebuilt.
		if (requestCode == 1001 
				&& resultCode == Activity.RESULT_OK) {

			ArrayList<CustomizableLayoutField> selected1 = new ArrayList<CustomizableLayoutField>();

			ArrayList<CustomizableLayoutField> unselect1ed = new ArrayList<CustomizableLayoutField>();

			ArrayList<CustomizableLayoutField> backFields = (ArrayList<CustomizableLayoutField>) data
					.getSerializableExtra("backFieldsList");
			
			boolean isAccountPage = data.getBooleanExtra("isAccountPage",
					false);

			StringBuffer buffer = new StringBuffer();

			// Example: fields a and b give "a$$$b$$$", and the trailing "$$$" is cut to leave
			// "a$$$b". An empty list leaves an empty string and shows a toast.
			for (CustomizableLayoutField f : backFields) {
				buffer.append(f.getFieldName()).append("$$$");
			}

			if (buffer.length() > 3) {
				buffer.delete(buffer.length() - 3, buffer.length());
			} else {
				buffer.append("");
				ToastUtils.show(getActivity(), "当前设置的筛选项为空");
			}


			searchPrefsEditor.putString(String.valueOf(WiseApplication.getUserId()) + "saveSearchFields", buffer.toString());

			// commit() writes synchronously, so the saved value is in place before the rows are
			// rebuilt.
			searchPrefsEditor.commit();

			// Example: with allFields [a,b,c] and returned [a,b], pass a selects a and marks b and
			// c unselected, and pass b selects b and adds a. removeAll then leaves only c
			// unselected.
			for (CustomizableLayoutField f : backFields) {
				for (int j = 0; j < allFields.size(); j++) {
					if (f.getFieldName().equals(allFields.get(j).getFieldName())) {
						selected1.add(allFields.get(j));
					} else {
						if (!unselect1ed.contains(allFields.get(j))) {
							unselect1ed.add(allFields.get(j));
						}
					}
				}

			}

			unselect1ed.removeAll(selected1);
			selectedFields = selected1;
			unselectedFields = unselect1ed;

			// With nothing returned the loop never runs, so every field is marked unselected here.
			if (backFields.size() == 0) {
				unselectedFields.addAll(allFields);
			}

			// All input maps and views are cleared before rendering so that applyFilters never
			// reads inputs from removed rows.
			pickListEntries.clear();
			pickListChecked.clear();
			pickListContainers.clear();
			textFilters.clear();
			dateFromFields.clear();
			dateToFields.clear();
			numberToFields.clear();
			numberFromFields.clear();
			lookupFields.clear();
			lookupValues.clear();
			selectedValues.clear();
			fieldContainer.removeAllViews();

			// Only the returned fields are rendered, in the returned order.
			renderSearchFields(backFields);

		} else if(requestCode==2222&&resultCode==Activity.RESULT_OK){
			
			ArrayList<CustomizableLayoutField> backFields = (ArrayList<CustomizableLayoutField>) data
					.getSerializableExtra("backFieldsList");
			
			StringBuffer buffer = new StringBuffer();

			for (CustomizableLayoutField f : backFields) {
				// A trailing "↑" in the label saves the field as "name,asc"; any other label saves
				// "name,desc". The list is not reloaded here.
				if (f.getDisplayLabel().endsWith("↑")) {
					
					buffer.append(f.getFieldName()).append(",asc").append("$$$");
					
				} else {
					buffer.append(f.getFieldName()).append(",desc").append("$$$");
				}
			}

			if (buffer.length() > 3) {
				buffer.delete(buffer.length() - 3, buffer.length());
			} else {
				buffer.append("");
				ToastUtils.show(getActivity(), "当前设置的排序字段为空");
			}

			searchPrefsEditor.putString(String.valueOf(WiseApplication.getUserId()) + "GenericOrderByFields", buffer.toString());

			searchPrefsEditor.commit();
			
		} else if (resultCode == 3106) {
			String entityId = data.getStringExtra("entityId");
			List<Map<String, String>> container = getListData();
			int index = 0;
			for (Map<String, String> m : container) {
				if (m.get(getIdFieldName()).equals(entityId)) {
					// The break right after remove ends the for-each loop before its iterator can
					// detect the change.
					container.remove(index);
					break;
				}
				index++;
			}

			setListData(container);

		} else if (resultCode == 3107) {

			// Reloads with the current clause, keeping any active search or filter.
			loadListData(getActivity(), getEntityName(), null, getWhereClause(), createSearchAdapter(), null, true);
		} else if (resultCode == 3108) {
			String entityId = data.getStringExtra("entityId");
			List<Map<String, String>> container = getListData();
			Map<String, String> entityMap;
			int index = 0;
			entityMap = (HashMap<String, String>) data
					.getSerializableExtra("entityData");
			for (Map<String, String> m : container) {
				if (m.get(getIdFieldName()).equals(entityId)) {
					// Replaces the row in place: the new map goes in at index and pushes the old
					// row to index + 1, which is then removed.
					container.add(index, entityMap);
					container.remove(index + 1);
					break;
				}
				index++;
			}

			setListData(container);

		} else if (resultCode == 2001) {
			
			String field = data.getStringExtra("field");
			
			String idValue = data.getStringExtra("idValue");
			
			String name = data.getStringExtra("fieldValue");
			
			HashMap<String, String> backfillmap = (HashMap<String, String>) data.getSerializableExtra("backfillData");

			// Only a registered lookup field with a non-empty id is updated. An empty id keeps the
			// previous text and id.
			for (String key : lookupFields.keySet()) {

				if (key.equals(field)) {

					if (idValue != null && !"".equals(idValue)) {

						lookupFields.get(key).setText(name);

						lookupValues.put(key, idValue);

					} 
				}
			}
		}
	}

	
	/**
	 * Build filter clause then send request
	 */
	public void applyFilters() {
		
		// One buffer is reused for every condition and is cleared before each one; whereList
		// collects the finished conditions.
		StringBuffer filterBuffer = new StringBuffer();
		
		List<String> whereList = new ArrayList<String>();

		for (String key : selectedValues.keySet()) {
			
			// Example: {"(status =1)","(status =2)"} gives "((status =1) or (status =2))". Set
			// order is unspecified, which only changes the text.
			if (selectedValues.get(key).size() > 0) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				filterBuffer.append("(");
				
				for (String s : selectedValues.get(key)) {
					
					filterBuffer.append(s).append(" or ");
				}
				
				// Removes the trailing " or " (4 characters). The size check above ensures at
				// least one was appended.
				filterBuffer.delete(filterBuffer.length() - 4,
						filterBuffer.length());
				
				filterBuffer.append(")");
				
				whereList.add(filterBuffer.toString());
			}
		}

		for (String key : textFilters.keySet()) {
			
			String temp = textFilters.get(key).getText().toString();
			
			if (temp != null && !"".equals(temp)) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				filterBuffer.append("(");
				
				// Substring match on the typed text, with quotes doubled by escapeQuotes.
				filterBuffer.append(key + " like '%" + escapeQuotes(temp) + "%'");
				
				filterBuffer.append(")");
				
				whereList.add(filterBuffer.toString());
			} else {
				continue;
			}
		}

		for (String key : dateFromFields.keySet()) {
			
			String temp = dateFromFields.get(key).getText().toString();
			
			if (temp != null && !"".equals(temp)) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				// Lower date bound is exclusive (">") while the upper bound below is inclusive
				// ("<=").
				filterBuffer.append("(" + key + " > '" + escapeQuotes(temp) + "')");

				whereList.add(filterBuffer.toString());
			} else {
				continue;
			}
		}

		for (String key : dateToFields.keySet()) {
			
			String temp = dateToFields.get(key).getText().toString();
			
			if (temp != null && !"".equals(temp)) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				filterBuffer.append("(" + key + " <= '" + escapeQuotes(temp) + "')");
				
				whereList.add(filterBuffer.toString());
			} else {
				continue;
			}
		}
		
		for (String key : lookupValues.keySet()) {
			
			String temp = lookupValues.get(key);
			
			if (temp != null && !"".equals(temp)) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				// Compares against the stored id. Only lookups chosen through the result code 2001
				// branch appear in lookupValues.
				filterBuffer.append("(" + key + " = '" + temp + "')");
				
				whereList.add(filterBuffer.toString());
			} else {
				continue;
			}
		}
		
		for (String key : numberFromFields.keySet()) {
			
			String temp = numberFromFields.get(key).getText().toString();
			
			// Non-numeric bounds such as "1,000" are skipped without a message; numeric ones are
			// inserted unquoted.
			if (temp != null && !"".equals(temp) && isNumeric(temp)) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				filterBuffer.append("(" + key + " > " + temp + ")");
				
				whereList.add(filterBuffer.toString());
			} else {
				continue;
			}
		}
		
		for (String key : numberToFields.keySet()) {
			
			String temp = numberToFields.get(key).getText().toString();
			
			if (temp != null && !"".equals(temp) && isNumeric(temp)) {
				
				filterBuffer.delete(0, filterBuffer.length());
				
				filterBuffer.append("(" + key + " <= " + temp + ")");
				
				whereList.add(filterBuffer.toString());
			} else {
				continue;
			}
		}
		
		filterBuffer.delete(0, filterBuffer.length());

		for (String s : whereList) {
			
			// Conditions are ANDed across fields. Example: "(a) and (b) and " is cut to "(a) and
			// (b)".
			filterBuffer.append(s + " and ");
		}

		// With at least one condition, the filter label turns to the highlight color, the order
		// suffix is appended, the list reloads and the popup closes. Otherwise a toast is shown
		// and the popup stays open.
		if (filterBuffer.length() != 0) {
			
			filterBuffer.delete(filterBuffer.length() - 5, filterBuffer.length());
			
			filterText.setTextColor(getResources().getColor(
					com.velnorel.android.R.color.upload_select));
			
			String clause = filterBuffer.toString();
			
			clause += orderSuffix;

			setWhereClause(clause);
			
			loadListData(getActivity(), getEntityName(), null, getWhereClause(), createSearchAdapter(), null, true);
			
			popupWindow.dismiss();
			
		} else {
			
			ToastUtils.show(getActivity(), com.velnorel.android.R.string.error_no_filter);
		}
	}
	
	
	/**
	 * Reset all selected search fields controls
	 */
	final void resetFilters() {

		// Pick-list states are rebuilt from selectedFields, which only the request 1001 branch of
		// onActivityResult assigns.
		pickListChecked.clear();

		for (CustomizableLayoutField f : selectedFields) {

			if (f.getFieldType().equals("PickList")) {

				Map<Integer, Boolean> tempFieldState = new HashMap<Integer, Boolean>();

				for (int i = 0; i < pickListEntries.get(f.getFieldName()).size(); i++) {

					tempFieldState.put(i, false);
				}
				
				pickListChecked.put(f.getFieldName(), tempFieldState);
			}
		}

		// Every option in every registered container is redrawn as unchecked so the icons match
		// the cleared state.
		for (String key : pickListContainers.keySet()) {
			
			for (int i = 0; i < pickListContainers.get(key).getChildCount(); i++) {

				ImageView iv = (ImageView) pickListContainers.get(key).getChildAt(i).findViewById(com.velnorel.android.R.id.iv_filtericon);

				setIconDrawable(iv, com.b.a.a.c.fa_square_o);

			}
		}

		// Clearing the selections means applyFilters sees no pick-list conditions until options
		// are tapped again.
		selectedValues.clear();

		for (String key : textFilters.keySet()) {

			String temp = textFilters.get(key).getText().toString();
			
			if (temp != null && !"".equals(temp)) {

				textFilters.get(key).setText("");

			} else {
				
				continue;
			}
		}

		for (String key : dateFromFields.keySet()) {

			String temp = dateFromFields.get(key).getText().toString();

			if (temp != null && !"".equals(temp)) {

				dateFromFields.get(key).setText("");

			} else {
				
				continue;
			}
		}

		for (String key : dateToFields.keySet()) {

			String temp = dateToFields.get(key).getText().toString();

			if (temp != null && !"".equals(temp)) {

				dateToFields.get(key).setText("");

			} else {
				
				continue;
			}
		}
		
		for (String key : numberFromFields.keySet()) {

			String temp = numberFromFields.get(key).getText().toString();

			if (temp != null && !"".equals(temp)) {

				numberFromFields.get(key).setText("");

			} else {
				
				continue;
			}
		}
		
		for (String key : numberToFields.keySet()) {

			String temp = numberToFields.get(key).getText().toString();

			if (temp != null && !"".equals(temp)) {

				numberToFields.get(key).setText("");

			} else {
				
				continue;
			}
		}
		
		for (String key : lookupFields.keySet()) {

			String temp = lookupFields.get(key).getText().toString();

			if (temp != null && !"".equals(temp)) {

				lookupFields.get(key).setText("");

			} else {
				
				continue;
			}
		}

		// Cleared on its own because clearing the lookup text above does not remove the stored ids
		// that applyFilters reads. The list and where clause are not reloaded here.
		lookupValues.clear();

		filterText.setTextColor(getResources().getColor(
				com.velnorel.android.R.color.wise_primary_color));

	}

	/**
	 * Doubles single quotes for SQL string literals, for example "it's" becomes "it''s".
	 */
	private static String escapeQuotes(String s) {
		return s.replace("'", "''");
	}

	private static boolean isNumeric(String s) {
		// Accepts an optional sign with digits and an optional fraction, or a leading-dot
		// fraction: "12", "-3.5", "7." and ".5" pass, while "", "+", "1e3" and "1,000" fail.
		return s.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; state
	 * comes from getArguments.
	 */
	public GenericListFragment_Old() {
		
		super();
	}
	
	/**
	 * Only delegates to the superclass; no attach-time state is kept here.
	 */
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
}
