/*
 * Shows the Fresh record list with a type switcher, a sort menu and a slide-in filter panel, and
 * turns each choice into a where-clause string for loadList, which builds a new FreshListWidget
 * over rootView on every call. onCreateView fires asynchronous requests for privileges and type
 * menus and then loads the default query; onActivityCreated restores the saved sort and builds the
 * filter popup, whose fields come from a server request combined with a per-user field choice kept
 * in SharedPreferences. Each filter widget made by buildFilterViews registers its EditText or
 * checkbox state in per-kind maps keyed by field name, and applyFilter and resetFilters walk those
 * maps, so the maps must be emptied whenever the panel is rebuilt. Results from child activities
 * come back through onActivityResult, matched on request or result code, to reload the list, drop
 * one record, fill a lookup or rebuild the filter fields.
 */
package com.velnorel.android.activity.crm.dynamic;

import android.text.TextUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.chat.emoji.EmojiManager;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.FreshListWidget;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.crm.event.EventSearchActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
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
 * Top-bar buttons (add, back, search, type switcher) go through this class's own onClick; the sort
 * button, filter button and popup buttons get anonymous listeners in bindListeners and
 * initFilterPopup.
 */
public class FreshFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout filterSureBtn;private ImageView addImg;
    private ImageView backBtn;
    private ImageView searchImg;
    private TextView checkContentTv;
    private LinearLayout checkLayout;
    private ArrayList<String> checkMenuItems;
    /**
     * Default where clause with its order suffix. It is used at startup and whenever the "all"
     * type entry is picked, and it goes to loadList unchanged.
     */
    private String queryString = " (finished = 1) order by modifiedOn desc ";// 默认查询
    /**
     * Menu URL value of the chosen type, with 0 meaning all types. buildQueryString writes it into
     * a freshType clause, and the filter sure button and resetFilters set it back to 0.
     */
    private int freshTypeId = 0; // 查询的刷新类型，根据筛选结果刷新
    private XListView listView;
    private View rootView;
    /**
     * When true, the next loadList refreshes the existing adapter and listView instead of loading
     * a new list. loadList sets it back to false after one use, so each refresh request applies
     * once.
     */
    private boolean reloadAdapter = false;
    private FreshListWidget dynamicList;
    private DynamicListViewAdapter adapter;

    private boolean canCreate,canRead, canWrite, canDelete, canShare;

    /**
     * Held only for callers through getListPosition and setListPosition; nothing in this class
     * reads or changes it.
     */
    private int listPosition = 0;

    private MainWorkActivity mainActivity;
    /**
     * When both homeFilterSql and homeFilterName arrive in the arguments, the fragment runs in a
     * fixed-filter mode: queryString comes from the sql, and bindViews hides the add button,
     * footer and type switcher and shows the name as title.
     */
    private String homeFilterSql; // 首页传递过来的sql
    private String homeFilterName; // 首页传递过来的title
    /**
     * Filled asynchronously by loadTypeMenus and null until that response arrives, so the
     * type-switcher handler checks it for null before adding entries.
     */
    private List<CreateEventItemInfo> typeMenus;

    /**
     * One preferences file holds both the sort choice and the chosen filter fields. Every key is
     * prefixed with the user id, so different users on one device keep separate settings.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView orderByBtnTv, filterBtnTv;
    private RelativeLayout topLayout;

    private RelativeLayout maskLayout;

    /**
     * Y offset used to show the filter popup below the top bar. initFilterPopup computes it as the
     * measured top bar height plus the status bar height.
     */
    private int popupYOffset;

    /**
     * Every searchable field the server returned. selectedFields and unselectedFields are built
     * from it, and the field-picker result is matched against it by field name.
     */
    private ArrayList<CustomizableLayoutField> searchFields;

    // 保存选中的和未选中的过滤字段
    private ArrayList<CustomizableLayoutField> selectedFields = new ArrayList<>();
    private ArrayList<CustomizableLayoutField> unselectedFields = new ArrayList<>();

    // 保存每个picklist字段选中的过滤条件
    private Map<String, Set<String>> checkedValues = new HashMap<String, Set<String>>();
    // 用来某一个字段的每一个Checkbox的选中状态
    private Map<String, Map<Integer, Boolean>> pickListStates = new HashMap<String, Map<Integer, Boolean>>();

    /**
     * Text inputs keyed by field name; applyFilter turns each non-empty one into a like clause,
     * and resetFilters empties them.
     */
    private Map<String, EditText> textFields = new HashMap<String, EditText>();

    /**
     * Content layout of each picklist field, used by resetFilters to set every checkbox icon back
     * to unchecked. A field is recorded only if it has at least one entry.
     */
    private Map<String, LinearLayout> pickListLayouts = new HashMap<String, LinearLayout>();
    private Map<String, EditText> startDateFields = new HashMap<String, EditText>();
    private Map<String, EditText> endDateFields = new HashMap<String, EditText>();
    /**
     * The lookup EditText shows only the chosen label. The id that applyFilter matches on is
     * stored separately in lookupIds by onActivityResult.
     */
    private Map<String, EditText> lookupFields = new HashMap<String, EditText>();
    private Map<String, String> lookupIds = new HashMap<>();
    /**
     * Start and end inputs for number ranges. Their text passes through toNumberLiteral before it
     * goes into a clause.
     */
    private Map<String, EditText> numStartFields = new HashMap<String, EditText>();
    private Map<String, EditText> numEndFields = new HashMap<String, EditText>();

    // 保存请求下来的picklist的全部数据
    private Map<String, List<PickListEntry>> pickListEntries = new HashMap<String, List<PickListEntry>>();

    /**
     * Column used in buildQueryString's order clause; onActivityCreated restores it from
     * preferences and applyOrderBy changes it.
     */
    private String orderByField = "modifiedOn";

    private String pendingKeyword = "";

    /**
     * Where clause from the last successful applyFilter, without the finished clause or the order
     * suffix, so buildQueryString can combine it with a new sort. The clear button empties it.
     */
    private String filterWhere = "";

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainWorkActivity, because any other activity fails this cast.
        mainActivity = (MainWorkActivity) activity;
        WiseApplication.getInstance().addActivity(mainActivity);
        super.onAttach(activity);
        // getActivity is usable here because super.onAttach has already run. prefs and its editor
        // must exist before onActivityCreated reads the saved sort and before loadSearchFields
        // reads the saved fields.
        prefs = getActivity().getSharedPreferences("FreshSearchFields", getActivity().MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private RelativeLayout clearBtn;

    private RelativeLayout cancelBtn;

    private PopupWindow filterPopup;

    private LinearLayout filterContainer;

    private IconDrawable iconDrawable;

    private ArrayList<String> orderByOptions;

    private RelativeLayout orderByBtn;

    private RelativeLayout filterBtn;

    private RelativeLayout filterAddItemsBtn;

    /**
     * Scratch value shared by toggleCheckItem; it holds the new state of whichever picklist item
     * was toggled last.
     */
    private boolean itemChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root.
        rootView = inflater.inflate(R.layout.fresh_fragment_layout, null);
        Bundle extras = this.getArguments();
        if (extras != null) {
            homeFilterSql = extras.getString("homeFilterSql");
            homeFilterName = extras.getString("homeFilterName");
        }

        // Both requests are asynchronous. canCreate stays false and typeMenus stays null until
        // their responses arrive, and the list loads without waiting for them.
        loadPrivileges();
        loadTypeMenus();
        // Views must be bound before loadList runs, because loadList works on rootView and
        // listView.
        bindViews(rootView);
        bindListeners();
        // 有传入的过滤sql和title时,使用传入的sql查询
        if (homeFilterSql != null && homeFilterName != null) {
            // The passed sql replaces the default clause completely. For example, homeFilterSql
            // "(status = 2)" becomes "(status = 2) order by modifiedOn desc ", with no finished
            // clause added.
            queryString = homeFilterSql + " order by modifiedOn desc ";
        }
        loadList(queryString);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so orderByBtnTv already exists. A saved value other than the
        // two known columns leaves the label as the layout set it.
        orderByField = getSavedOrderBy();
        updateOrderByText();
        // Must create filterPopup before the first layout pass, because the layout listener
        // registered in bindViews calls setHeight on it.
        initFilterPopup();
    }

    private void bindViews(View rootView) {
        addImg = (ImageView) rootView.findViewById(R.id.fresh_fragment_add_img);
        backBtn = (ImageView) rootView.findViewById(R.id.fresh_fragment_back_btn);
        searchImg = (ImageView) rootView.findViewById(R.id.fresh_fragment_search_img);
        checkContentTv = (TextView) rootView.findViewById(R.id.fresh_fragment_check_content_tv);
        // The type switcher starts on the translated "all" label. Handlers later compare against
        // this same translated text to recognise the all entry.
        checkContentTv.setText(LanguageManager.translateWithFallback("all", "activityTypeTrends"));
        TextView titleTv = (TextView) rootView.findViewById(R.id.fresh_fragment_title_tv);
        checkLayout = (LinearLayout) rootView.findViewById(R.id.fresh_fragment_check_lay);
        listView = (XListView) rootView.findViewById(R.id.fresh_fragment_lv);
        listView.setEmptyView(rootView.findViewById(R.id.fresh_fragment_empty));

        topLayout = (RelativeLayout) rootView.findViewById(R.id.fresh_activity_top);
        LinearLayout foot = (LinearLayout) rootView.findViewById(R.id.fresh_fragment_information_footer);
        View line = rootView.findViewById(R.id.fresh_fragment_information_footer_split);
        orderByBtn = (RelativeLayout) rootView.findViewById(R.id.fresh_fragment_information_orderby_btn);
        orderByBtnTv = (TextView) rootView.findViewById(R.id.fresh_fragment_information_orderby_btn_tv);
        filterBtn = (RelativeLayout) rootView.findViewById(R.id.fresh_fragment_information_filter_btn);
        filterBtnTv = (TextView) rootView.findViewById(R.id.fresh_fragment_information_filter_btn_tv);
        filterBtnTv.setText(LanguageManager.translate("screeningCondition"));
        maskLayout = (RelativeLayout) rootView.findViewById(R.id.fresh_fragment_information_mask_lay);
        // Runs after the first layout pass, when real heights are known, and sizes the popup to
        // the space below the top bar. It then removes itself, so it runs only once.
        maskLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a 1700 px mask and a 150 px top bar give a 1550 px popup. This
                // replaces the estimated height that initFilterPopup passed to the PopupWindow
                // constructor.
                filterPopup.setHeight(maskLayout.getHeight() - topLayout.getMeasuredHeight());
                maskLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // 有传入的过滤sql和title时,隐藏添加按钮、底部栏和类型选择,标题栏显示传入的title
        if (homeFilterSql != null && homeFilterName != null) {
            // The add image loses its background and shrinks to 3 px wide and 42 dp tall while
            // invisible, so it still takes up a slot in the title bar but shows nothing and cannot
            // be tapped.
            addImg.setBackground(null);
            addImg.getLayoutParams().height = DensityUtil.dip2px(mainActivity, 42);
            addImg.getLayoutParams().width = 3;
            addImg.setVisibility(View.INVISIBLE);
            foot.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(homeFilterName);
        }
    }

    private void bindListeners() {
        addImg.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        checkLayout.setOnClickListener(this);

        bindOrderByClick(orderByBtn);

        filterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the whole window to 30% opacity while the filter popup is open. The popup's
                // dismiss listener restores full opacity however the popup closes.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.3f;
                getActivity().getWindow().setAttributes(params);
                // Anchored at the top right of the mask layout and pushed down by popupYOffset, so
                // the panel opens below the top bar and status bar.
                filterPopup.showAtLocation((View) getView().findViewById(R.id.fresh_fragment_information_mask_lay), Gravity.RIGHT | Gravity.TOP, 0,
                        popupYOffset);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fresh_fragment_search_img:
                // Search runs in a separate activity, which gets the entity and type names as
                // extras. No result is expected back.
                Intent searchIntent = new Intent(mainActivity, EventSearchActivity.class);
                searchIntent.putExtra("entityName", "Fresh");
                searchIntent.putExtra("type", "fresh");
                startActivity(searchIntent);
                break;
            case R.id.fresh_fragment_add_img:
                // canCreate is false until the privilege request succeeds, so an early tap shows
                // the no-privilege toast even for a user who may create.
                if (canCreate) {
                    showAddMenu();
                } else {
                    ToastUtils.showToast(mainActivity, LanguageManager.translate("noPrivilegeOperation"));
                }
                break;
            case R.id.fresh_fragment_back_btn:
                getActivity().finish();
                break;
            case R.id.fresh_fragment_check_lay:
                // The menu is rebuilt on every tap, so it includes typeMenus once they load. Its
                // first entry is always the translated "all" label, and the type labels follow in
                // server order.
                checkMenuItems = new ArrayList<>();
                checkMenuItems.add(LanguageManager.translateWithFallback("all", "activityTypeTrends"));
                if (typeMenus != null) {
                    for (CreateEventItemInfo t : typeMenus) {
                        checkMenuItems.add(t.getMenuLabel());
                    }
                }
                String titleText = checkContentTv.getText().toString();
                QuickActionPopup2.showListPopup(v.getContext(), v, checkMenuItems, null, titleText, new ItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The pick is matched by translated label text. The all label resets
                        // everything; any other label is looked up among typeMenus, and the first
                        // type with that label wins.
                        String title = checkMenuItems.get(position);
                        if (!title.equals(LanguageManager.translateWithFallback("all", "activityTypeTrends"))) {
                            for (CreateEventItemInfo m : typeMenus) {
                                if (title.equals(m.getMenuLabel())) {
                                    checkContentTv.setText(m.getMenuLabel());
                                    freshTypeId = m.getMenuURL();
                                    // For example, a type whose menu URL is 3 gives "
                                    // freshType='3' and  (finished = 1) order by modifiedOn desc
                                    // ". This query leaves out filterWhere and orderByField.
                                    queryString = " freshType='" + m.getMenuURL() + "' and  (finished = 1) order by modifiedOn desc ";
                                    loadList(queryString);
                                    break;
                                }
                            }
                        } else {
                            checkContentTv.setText(LanguageManager.translateWithFallback("all", "activityTypeTrends"));
                            freshTypeId = 0;
                            queryString = " (finished = 1) order by modifiedOn desc ";
                            loadList(queryString);
                        }
                    }
                });
                break;
        }
    }

    // 显示刷新标签右上角的+号新建刷新选择框
    private void showAddMenu() {
        // The popup tags each item view with its menu label. The click handler then compares the
        // tag against each type's label to find the type to create.
        QuickActionPopup2.showCreatePopup(addImg.getContext(), addImg, typeMenus, new OnClickListener() {
            public void onClick(View clickView) {
                for (CreateEventItemInfo item : typeMenus) {
                    if (clickView.getTag().equals(item.getMenuLabel())) {
                        startNewFresh(item.getMenuURL(), item.getMenuLabel());
                    }
                }

            }
        });

    }

    // 进入新建刷新页面
    private void startNewFresh(int type, String title) {
        // Only the type value is passed to NewFreshActivity and the title goes unused. Request
        // 5004 is paired with result 5005 in onActivityResult to reload the list.
        Intent intent = new Intent(mainActivity, NewFreshActivity.class);
        intent.putExtra("dynamic_type", type);
        startActivityForResult(intent, 5004);
    }

    // 加载类型菜单
    private void loadTypeMenus() {

        // Sent with no parameters. On success the body is parsed straight into the type list,
        // replacing any earlier one; on an error response the message is toasted and typeMenus
        // keeps its old value.
        HttpUtils.sendRequest("mobileFresh/getTypeMenus", null,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.hasError(response)) {
                            // 处理操作错误
                            ToastUtils.showToast(getActivity(), JsonUtils.getErrorMessage(response));
                        } else {

                            typeMenus = JsonUtils.fromJson(response, new TypeToken<List<CreateEventItemInfo>>() {
                                });

                        }
                    }
                });

    }

    // 加载动态列表
    private void loadList(String queryString) {
        // 加载刷新列表并获取listView
        dynamicList = new FreshListWidget(mainActivity, "Fresh", "modifiedOn", rootView);
        // A new widget is built on every call, so dynamicList always refers to the latest query.
        // onActivityResult's remove-record branch acts on that latest widget.
        dynamicList.setKey(queryString);
        dynamicList.setFragment(this);
        // The refresh path reuses the adapter handed in through setAdapter and the current
        // listView rather than creating a new list.
        if (reloadAdapter) {
            dynamicList.refreshList(adapter, listView);
            reloadAdapter = false;
        } else {
            // Otherwise the widget loads a new list and returns its list view, which replaces the
            // field used by later refreshes.
            listView = dynamicList.loadFreshList();
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A record created from the screen that startNewFresh opened: the list reloads with the
        // current queryString, in its non-refresh form.
        if (requestCode == 5004 && resultCode == 5005) {
            reloadAdapter = false;
            loadList(queryString);
        } else if (resultCode == 5008) {
            // Matched on result code alone, whatever the request. The returned activityId is
            // removed from the current widget without reloading the list.
            String id = data.getStringExtra("activityId");
            dynamicList.removeRecord(id);
        } else if (resultCode == 5009) {
            // Sets the flag so loadList reuses the existing adapter and listView instead of
            // building a new list.
            reloadAdapter = true;
            loadList(queryString);
        } else if (resultCode == 2001) {
            // Lookup result from the screen opened by addLookupFilter. The label is shown in the
            // matching field's EditText and the id stored for applyFilter; a null or empty id
            // leaves both unchanged.
            String field = data.getStringExtra("field");
            String id = data.getStringExtra("idValue");
            String value = data.getStringExtra("fieldValue");
            HashMap<String, String> backfillDataMap = (HashMap<String, String>) data.getSerializableExtra("backfillData");
            Iterator<String> fieldsIterator = lookupFields.keySet().iterator();
            while (fieldsIterator.hasNext()) {
                String fieldKey = fieldsIterator.next();
                if (fieldKey.equals(field)) {
                    if (id != null && !"".equals(id)) {
                        lookupFields.get(fieldKey).setText(value);
                        lookupIds.put(fieldKey, id);
                    }
                }
            }
        } else if (requestCode == 1001 && resultCode == getActivity().RESULT_OK) {
            // Result from the field picker started by the add-items button, carrying the chosen
            // fields in their chosen order.
            ArrayList<CustomizableLayoutField> selectedNameList = (ArrayList<CustomizableLayoutField>) data.getSerializableExtra("backFieldsList");
            // Names are joined with "$$$": fields a and b give "a$$$b$$$", and the trailing three
            // characters are cut to leave "a$$$b". With no fields the string stays empty and a
            // toast warns that the filter set is empty.
            StringBuffer sb = new StringBuffer();
            for (CustomizableLayoutField field : selectedNameList) {
                sb.append(field.getFieldName() + "$$$");
            }
            if (sb.length() > 3) {
                sb.delete(sb.length() - 3, sb.length());
            } else {
                sb.append("");
                ToastUtils.showToast(getActivity(), LanguageManager.translate("currFilterSetIsEmpty"));
            }
            // Stored under the user-prefixed key that loadSearchFields reads. An empty string
            // there makes loadSearchFields fall back to its default choice of the first five
            // fields.
            prefsEditor.putString(WiseApplication.getUserId() + "saveSearchFields", sb.toString());
            prefsEditor.commit();

            // 计算出新的选中字段
            ArrayList<CustomizableLayoutField> temSelectedFields = new ArrayList<CustomizableLayoutField>();
            ArrayList<CustomizableLayoutField> temUnselectedFields = new ArrayList<CustomizableLayoutField>();

            // For each chosen name, the matching search field is added to selected and every other
            // field to unselected once; removeAll then drops fields chosen under a later name.
            // With fields a, b, c and a, b chosen, only c ends up unselected.
            for (CustomizableLayoutField selectedField : selectedNameList) {
                for (int i = 0; i < searchFields.size(); i++) {
                    if (selectedField.getFieldName().equals(searchFields.get(i).getFieldName())) {
                        temSelectedFields.add(searchFields.get(i));
                    } else {
                        if (!temUnselectedFields.contains(searchFields.get(i))) {
                            temUnselectedFields.add(searchFields.get(i));
                        }
                    }
                }
            }

            temUnselectedFields.removeAll(temSelectedFields);
            // 更新字段选择信息到缓存数据
            selectedFields = temSelectedFields;
            unselectedFields = temUnselectedFields;

            // With nothing chosen the loops never run. Every search field then becomes unselected,
            // including beginTime, endTime and systemTypeCode, which loadSearchFields leaves out.
            if (selectedNameList.size() == 0) {
                unselectedFields.addAll(searchFields);
            }

            // Every per-field map and the panel views are cleared before rebuilding. Each
            // add*Filter registers fresh views, so stale entries would otherwise keep feeding
            // applyFilter and resetFilters; any values entered earlier are discarded.
            pickListEntries.clear();
            pickListStates.clear();
            pickListLayouts.clear();
            textFields.clear();
            startDateFields.clear();
            endDateFields.clear();
            numStartFields.clear();
            numEndFields.clear();
            lookupFields.clear();
            lookupIds.clear();
            checkedValues.clear();
            filterContainer.removeAllViews();

            // 重新加载过滤条件,同时将之前已经有值不会显示在当前列表中的选中过滤条件值清除

            buildFilterViews(selectedNameList);

        }

    }

    /**
     * 加载user在该entity里面的权限
     */
    private void loadPrivileges() {
        // The five privilege codes are sent as a JSON list, and the answer is read back as a map
        // from integer code to boolean.
        List<Integer> pCodeList = new ArrayList<Integer>();
        pCodeList.add(Privileges.CREATE_FEED.getCode());
        pCodeList.add(Privileges.READ_FEED.getCode());
        pCodeList.add(Privileges.WRITE_FEED.getCode());
        pCodeList.add(Privileges.DELETE_FEED.getCode());
        pCodeList.add(Privileges.SHARE_FEED.getCode());

        RequestParams params = new RequestParams();
        params.put("pCodeList", JsonUtils.toJson(pCodeList));
        HttpUtils.sendRequest("mobileApp/checkPrivileges", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("AsyncHttpClient", result);
                if (JsonUtils.hasError(result)) {
                    Toast.makeText(mainActivity, JsonUtils.readErrorMessage(result, ""), Toast.LENGTH_SHORT).show();
                } else {
                    Map<Integer, Boolean> privilegeCodeResult = JsonUtils.fromJson(result, new TypeToken<Map<Integer, Boolean>>() {
                            }
                    );
                    // Each flag is read by a fixed integer key and keeps its default false until
                    // this response arrives.
                    canCreate = privilegeCodeResult.get(401);
                    canRead = privilegeCodeResult.get(402);
                    canWrite = privilegeCodeResult.get(403);
                    canDelete = privilegeCodeResult.get(404);
                    canShare = privilegeCodeResult.get(405);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the emoji manager for this fragment's context before the fragment is torn down.
        EmojiManager.getInstance().release(getContext());
        super.onDestroy();
    }

    /**
     * Holds the adapter that loadList passes to refreshList when reloadAdapter is set.
     */
    public void setAdapter(DynamicListViewAdapter adapter) {
        this.adapter = adapter;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    private String getSavedOrderBy() {
        // Returns modifiedOn when nothing has been saved for this user yet.
        return prefs.getString(WiseApplication.getUserId() + "FreshOrderBy", "modifiedOn");
    }

    private void saveOrderBy(String field) {
        // commit writes synchronously, so the sort choice is on disk before this method returns.
        prefsEditor.putString(WiseApplication.getUserId() + "FreshOrderBy", field.toString());
        prefsEditor.commit();
    }

    /**
     * 根据orderByField来显示不同的标签
     */
    private void updateOrderByText() {

        // Only the two known columns change the label. Any other value leaves the current text in
        // place.
        if ("modifiedOn".equals(orderByField)) {
            orderByBtnTv.setText(LanguageManager.translate("modifyRecently"));
        }
        if ("createdOn".equals(orderByField)) {
            orderByBtnTv.setText(LanguageManager.translate("creatRecently"));
        }
    }

    private void initFilterPopup() {

        // 获取topbar加载后的高度
        int topHeight;
        // The top bar is measured with unspecified specs because it has not been laid out yet. Its
        // height plus the status bar height gives popupYOffset; for example, 150 px + 60 px gives
        // 210 px.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topLayout.measure(w, h);
        topHeight = topLayout.getMeasuredHeight();
        // 加上statusbar的高度
        int statusHeight = DensityUtils.getStatusBarHeight(getActivity());
        // 算出y轴的偏移位置
        popupYOffset = topHeight + statusHeight;

        LayoutInflater inflater = getActivity().getLayoutInflater();

		/* 此view将来作为PopupWindow的view */
        View popupView = inflater.inflate(R.layout.generic_list_fragment_filter_activity, null);
        // 创建PopupWindow对象指定宽度和高度
        filterPopup = new PopupWindow(popupView, DensityUtils.getScreenWidth(getActivity()) - 100, DensityUtils.getScreenHeight(getActivity()) - popupYOffset);
        // The constructor made the popup the screen width less 100 px, with an estimated height
        // that the layout listener later replaces. The background drawable, together with
        // outside-touchable and focusable, lets a touch outside or the back key dismiss the popup.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());

        // 设置PopupWindow外部区域是否可触摸
        filterPopup.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        filterPopup.setTouchable(true);
        filterPopup.setFocusable(true);
        // Pans the window instead of resizing it when the keyboard opens for a text or number
        // filter.
        filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        filterPopup.setAnimationStyle(R.style.filter_view_anim_style);

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 30% dim that the filter button applied, whichever button or touch
                // closed the popup.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);

            }
        });

        filterContainer = (LinearLayout) popupView.findViewById(R.id.generic_filter_activity_content);
        clearBtn = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_clear_btn);
        cancelBtn = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_cancel_btn);
        filterSureBtn = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_sure_btn);
        filterAddItemsBtn = (RelativeLayout) popupView.findViewById(R.id.generic_filter_activity_add_filter_items);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the stored clause first, so a later sort change through buildQueryString
                // no longer includes it. Then every input is reset and the default list reloaded.
                filterWhere = "";
                resetFilters(true);
                filterPopup.dismiss();
            }
        });

        filterSureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying a filter sets the type switcher back to all, because applyFilter's
                // query has no freshType clause.
                checkContentTv.setText(LanguageManager.translateWithFallback("all", "activityTypeTrends"));
                freshTypeId = 0;
                applyFilter();
            }
        });

        filterAddItemsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the field picker with the current selected and unselected lists. Its
                // result comes back with request 1001 and rebuilds the panel.
                Intent personIntent = new Intent(mainActivity, CustomAddFilterItemsActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("searchFieldsList", selectedFields);
                extras.putSerializable("noSearchFieldsList", unselectedFields);
                extras.putBoolean("isAccountPage", false);
                personIntent.putExtras(extras);
                startActivityForResult(personIntent, 1001);
                ActivityTransitions.playEnterAnimation(getActivity());
            }
        });
        // Fields are fetched only after the popup exists, because buildFilterViews adds widgets
        // into filterContainer.
        loadSearchFields();
    }

    // Get filter criteria
    private void loadSearchFields() {
        RequestParams params = new RequestParams();
        params.put("entity", "Fresh");
        HttpUtils.sendRequest("mobileApp/getSearchFieldsInMobile", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String result) {
                searchFields = JsonUtils.fromJson(result, new TypeToken<ArrayList<CustomizableLayoutField>>() {
                });
                // The saved choice is the "$$$"-joined string written by onActivityResult. Null or
                // empty means the defaults below are used.
                String savedFieldsStr = prefs.getString(WiseApplication.getUserId() + "saveSearchFields", null);
                ArrayList<CustomizableLayoutField> temSelectedFields = new ArrayList<CustomizableLayoutField>();
                ArrayList<CustomizableLayoutField> temUnselectedFields = new ArrayList<CustomizableLayoutField>();
                if (savedFieldsStr != null && savedFieldsStr.length() > 0) {
                    String[] savedFields = savedFieldsStr.split("\\$\\$\\$");

                    // 计算出新的selected的字段和unselected的字段
                    for (int i = 0; i < searchFields.size(); i++) {
                        // beginTime, endTime and systemTypeCode are never offered as filters on
                        // this path, whichever branch runs.
                        if (!"beginTime".equals(searchFields.get(i).getFieldName())
                                && !"endTime".equals(searchFields.get(i).getFieldName())
                                && !"systemTypeCode".equals(searchFields.get(i).getFieldName())) {
                            // Selection follows searchFields order, not the saved order.
                            if (Arrays.asList(savedFields).contains(searchFields.get(i).getFieldName())) {
                                temSelectedFields.add(searchFields.get(i));
                            } else {
                                if (!temUnselectedFields.contains(searchFields.get(i))) {
                                    temUnselectedFields.add(searchFields.get(i));
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < searchFields.size(); i++) {
                        if (!"beginTime".equals(searchFields.get(i).getFieldName())
                                && !"endTime".equals(searchFields.get(i).getFieldName())
                                && !"systemTypeCode".equals(searchFields.get(i).getFieldName())) {
                            // The index counts every search field, including the excluded ones.
                            // For example, with beginTime at index 1, only four fields from
                            // indexes 0 to 4 become selected.
                            if (i > 4) {
								/* 前5个位置的字段放入已选字段，其余字段都放入到未选字段 */
                                temUnselectedFields.add(searchFields.get(i));
                            } else {
                                temSelectedFields.add(searchFields.get(i));
                            }
                        }
                    }
                }
                selectedFields = temSelectedFields;
                unselectedFields = temUnselectedFields;
                // Only selected fields get widgets; unselected ones are kept for the field picker.
                buildFilterViews(selectedFields);
            }
        });
    }

    // 查看过滤条件
    private void buildFilterViews(ArrayList<CustomizableLayoutField> fields) {
        List<String> pickListArr = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        for (CustomizableLayoutField f : fields) {

            // Stops building if the fragment was detached while the request was in flight, because
            // widget creation needs the activity.
            if (getActivity() == null) {
                break;
            }
            // The PickList check is case sensitive, unlike the other types. Entries are stored in
            // pickListEntries first because addPickListFilter and addPickListItem read them from
            // there.
            if (f.getFieldType().equals("PickList")) {
                sb.append(f.getFieldName() + ",");
                pickListArr.add(f.getFieldName());
                pickListEntries.put(f.getFieldName(), f.getListEntries());
                addPickListFilter(f);
            } else if ("phone".equalsIgnoreCase(f.getFieldType())
                    || "qq".equalsIgnoreCase(f.getFieldType())
                    || "weibo".equalsIgnoreCase(f.getFieldType())
                    || "wechat".equalsIgnoreCase(f.getFieldType())
                    || "url".equalsIgnoreCase(f.getFieldType())
                    || "email".equalsIgnoreCase(f.getFieldType())
                    || "Text".equalsIgnoreCase(f.getFieldType())
                    || "location".equalsIgnoreCase(f.getFieldType())
                    || "TextArea".equalsIgnoreCase(f.getFieldType())) {
                // Contact, url, location and plain text types all become a single text input
                // matched with like.
                addTextFilter(f);
            } else if ("Date".equalsIgnoreCase(f.getFieldType())) {
                addDateFilter(f, false);
            } else if ("DateTime".equalsIgnoreCase(f.getFieldType())) {
                addDateFilter(f, true);
            } else if ("Lookup".equalsIgnoreCase(f.getFieldType())) {
                addLookupFilter(f);
            } else if ("int".equalsIgnoreCase(f.getFieldType())
                    || "decimal".equalsIgnoreCase(f.getFieldType())
                    || "money".equalsIgnoreCase(f.getFieldType())
                    || "percent".equalsIgnoreCase(f.getFieldType())) {
                addNumberFilter(f);
            } else {
                // Any type not listed above falls back to a text input and a like clause.
                addTextFilter(f);
            }
        }
    }

    // 添加数值范围过滤条件
    private void addNumberFilter(final CustomizableLayoutField f) {
        // Uses the same collapsible header layout as picklists and dates, so a tap on the header
        // shows or hides the range inputs.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_picklist_build_layout,
                null);
        TextView typeTv = (TextView) view.findViewById(R.id.generic_filter_activity_type_tv);
        final ImageView typeArrow = (ImageView) view.findViewById(R.id.generic_filter_activity_type_arrow);
        final LinearLayout typeContentLay = (LinearLayout) view.findViewById(R.id.generic_filter_activity_type_content_lay);
        typeTv.setText(f.getDisplayLabel());
        setIcon(typeArrow, IconGlyph.fa_angle_down);
        filterContainer.addView(view);

        // The range inputs go into the collapsible content and are registered under the field name
        // for applyFilter and resetFilters.
        fillNumberRange(f.getFieldName(), typeContentLay);
        view.setOnClickListener(new ExpandToggleListener(typeContentLay, typeArrow));
    }

    private void fillNumberRange(String field,
                                 final LinearLayout typeContentLay) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_fragment_custom_filter_number_build_layout, null);
        final EditText startNumTv = (EditText) view.findViewById(R.id.custom_filter_view_start_time_tv);
        final EditText endNumTv = (EditText) view.findViewById(R.id.custom_filter_view_end_time_tv);
        RelativeLayout startNumLay = (RelativeLayout) view.findViewById(R.id.custom_filter_view_start_time_lay);
        RelativeLayout endNumlay = (RelativeLayout) view.findViewById(R.id.custom_filter_view_end_time_lay);
        typeContentLay.addView(view);
        // If a field name is registered twice, the later inputs replace the earlier ones in both
        // maps.
        numStartFields.put(field, startNumTv);
        numEndFields.put(field, endNumTv);

        // A tap anywhere on the row moves focus to the input and raises the keyboard, not only a
        // tap on the input itself.
        startNumLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startNumTv.requestFocus();
                showKeyboard(getActivity(), startNumTv);
            }
        });
        endNumlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                endNumTv.requestFocus();
                showKeyboard(getActivity(), endNumTv);
            }
        });
    }

    private void addLookupFilter(final CustomizableLayoutField f) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_text_build_layout,
                null);
        TextView typeTv = (TextView) view.findViewById(R.id.generic_filter_text_type_tv);
        final EditText contentEt = (EditText) view.findViewById(R.id.generic_filter_activity_text_type_area_et);

        typeTv.setText(f.getDisplayLabel());
        filterContainer.addView(view);
        // Only the label EditText is registered here. The id used for filtering arrives later
        // through onActivityResult into lookupIds.
        lookupFields.put(f.getFieldName(), contentEt);
        contentEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event starts the lookup screen, so one tap opens it once.
                // Returning false lets the EditText handle the touch as well.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent lookupIntent = new Intent(v.getContext(), LookupEntityListActivity.class);
                    lookupIntent.putExtra("field", f.getFieldName());
                    lookupIntent.putExtra("lookupEntity", f.getLookupEntity());
                    lookupIntent.putExtra("lookupShowFields", f.getLookupShowFields());
                    lookupIntent.putExtra("fieldMapping", (Serializable) f.getFieldMapping());
                    // The system-code flag is set only for the freshType field when the lookup
                    // entity is Fresh.
                    if ("Fresh".equals(f.getLookupEntity())) {
                        if ("freshType".equals(f.getFieldName())) {
                            lookupIntent.putExtra("isSystemCodeQuery", true);
                        }
                    }
                    lookupIntent.putExtra("EntityName", "Fresh");


                    // The lookup screen's answer is handled in onActivityResult under result code
                    // 2001, matched by the field name sent here.
                    startActivityForResult(lookupIntent, 2000);

                }
                return false;
            }
        });
    }

    private void addDateFilter(final CustomizableLayoutField f, final boolean hasTime) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_picklist_build_layout,
                null);

        TextView typeTv = (TextView) view.findViewById(R.id.generic_filter_activity_type_tv);
        final ImageView typeArrow = (ImageView) view.findViewById(R.id.generic_filter_activity_type_arrow);
        final LinearLayout typeContentLay = (LinearLayout) view.findViewById(R.id.generic_filter_activity_type_content_lay);
        final TextView typeContentTv = (TextView) view.findViewById(R.id.generic_filter_activity_type_content);
        typeTv.setText(f.getDisplayLabel());
        setIcon(typeArrow, IconGlyph.fa_angle_down);
        filterContainer.addView(view);

        // Date inputs go into the collapsible content; hasTime selects date-only or date-and-time
        // for PickerUtils.
        fillDateRange(f.getFieldName(), typeContentLay, hasTime);
        view.setOnClickListener(new ExpandToggleListener(typeContentLay, typeArrow));

    }

    private void fillDateRange(String field, final LinearLayout typeContentLay, final boolean hasTime) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_fragment_custom_filter_datetime_build_layout, null);
        final EditText startTimeEt = (EditText) view.findViewById(R.id.custom_filter_view_start_time_tv);
        final ImageView startTimeClearBtn = (ImageView) view.findViewById(R.id.custom_filter_view_start_time_clear_btn);
        final EditText endTimeEt = (EditText) view.findViewById(R.id.custom_filter_view_end_time_tv);
        final ImageView endTimeClearBtn = (ImageView) view.findViewById(R.id.custom_filter_view_end_time_clear_btn);
        RelativeLayout startTimeLay = (RelativeLayout) view.findViewById(R.id.custom_filter_view_start_time_lay);
        RelativeLayout endTimeLay = (RelativeLayout) view.findViewById(R.id.custom_filter_view_end_time_lay);
        typeContentLay.addView(view);
        startDateFields.put(field, startTimeEt);
        endDateFields.put(field, endTimeEt);

        // A tap on a row passes the EditText to PickerUtils.fillCurrentTime and shows its clear
        // button. Clearing hides the button and empties the text, so applyFilter skips that bound.
        startTimeLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.fillCurrentTime(getActivity(), hasTime, startTimeEt);
                startTimeClearBtn.setVisibility(View.VISIBLE);
            }
        });
        startTimeClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeClearBtn.setVisibility(View.INVISIBLE);
                startTimeEt.setText("");
            }
        });
        endTimeLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.fillCurrentTime(getActivity(), hasTime, endTimeEt);
                endTimeClearBtn.setVisibility(View.VISIBLE);
            }
        });
        endTimeClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimeClearBtn.setVisibility(View.INVISIBLE);
                endTimeEt.setText("");
            }
        });
    }

    // 过滤条件picklist
    private void addPickListFilter(final CustomizableLayoutField f) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_picklist_build_layout,
                null);
        TextView typeTv = (TextView) view.findViewById(R.id.generic_filter_activity_type_tv);
        final ImageView typeArrow = (ImageView) view.findViewById(R.id.generic_filter_activity_type_arrow);
        final LinearLayout typeContentLay = (LinearLayout) view.findViewById(R.id.generic_filter_activity_type_content_lay);
        final TextView typeContentTv = (TextView) view.findViewById(R.id.generic_filter_activity_type_content);
        typeTv.setText(f.getDisplayLabel());
        setIcon(typeArrow, IconGlyph.fa_angle_down);
        filterContainer.addView(view);

        // One state per entry, all starting false and keyed by the same index that each item's
        // click listener captures.
        Map<Integer, Boolean> statesMap = new HashMap<>();
        // picklist items
        for (int i = 0; i < pickListEntries.get(f.getFieldName()).size(); i++) {
            statesMap.put(i, false);
            addPickListItem(f.getFieldName(), typeContentLay, i);
            // Recorded inside the loop, so a picklist with no entries never enters pickListLayouts
            // and resetFilters skips it.
            pickListLayouts.put(f.getFieldName(), typeContentLay);
        }

        pickListStates.put(f.getFieldName(), statesMap);

        view.setOnClickListener(new ExpandToggleListener(typeContentLay, typeArrow));

    }

    // 过滤条件输入
    private void addTextFilter(final CustomizableLayoutField f) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_text_build_layout,
                null);
        TextView typeTv = (TextView) view.findViewById(R.id.generic_filter_text_type_tv);
        final EditText contentEt = (EditText) view.findViewById(R.id.generic_filter_activity_text_type_area_et);
        typeTv.setText(f.getDisplayLabel());
        filterContainer.addView(view);
        textFields.put(f.getFieldName(), contentEt);
        // Only a field whose display label equals this fixed string, written as Unicode escapes,
        // opens the tag picker on touch.
        if ("\u6807\u7b7e".equals(f.getDisplayLabel())) {
            contentEt.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The current text goes to SelectTagActivity under request 2004, and only the
                    // down event triggers it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent tagsIntent = new Intent(mainActivity, SelectTagActivity.class);
                        tagsIntent.putExtra("entityName", "Activity");
                        tagsIntent.putExtra("tags", contentEt.getText().toString());
                        startActivityForResult(tagsIntent, 2004);
                    }
                    return false;
                }

            });
        }
    }

    private void addPickListItem(final String fieldName, final LinearLayout typeContentLay, final int index) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.account_filter_item_view, null);
        TextView typeContentTv = (TextView) view.findViewById(R.id.account_filter_item_tv);
        ImageView typeContentBtn = (ImageView) view.findViewById(R.id.account_filter_item_btn);
        typeContentTv.setText(pickListEntries.get(fieldName).get(index).getLabel());
        setIcon(typeContentBtn, IconGlyph.fa_square_o);
        // The tag carries field name and value joined by a comma. onPickListItemClicked splits it
        // back apart and checks the first part against the field name.
        view.setTag(fieldName + "," + pickListEntries.get(fieldName).get(index).getValue());
        typeContentLay.addView(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickListItemClicked(v, fieldName, index);
            }
        });

    }

    private void onPickListItemClicked(View v, final String fieldName, final int index) {
        // hide keyboard
        hideKeyboard(v);
        String tag = (String) v.getTag();
        String fieldValue = tag.split(",")[1];

        // The field's existing set is reused only when it is non-empty; otherwise a new set is
        // created and stored back.
        Set<String> vals = checkedValues.get(fieldName);
        Set<String> innerVals = new HashSet<String>();

        if (vals != null && vals.size() > 0) {
            innerVals = vals;
        }
        // Clause format example: field status with value 2 gives "(status =2)". Checking adds that
        // string and unchecking removes the same string, so the set never holds duplicates.
        if (tag.split(",")[0].equals(fieldName)) {
            if (toggleCheckItem(v, fieldName, index)) {
                innerVals.add("(" + fieldName + " =" + fieldValue + ")");
            } else {
                innerVals.remove("(" + fieldName + " =" + fieldValue + ")");
            }
        }
        checkedValues.put(fieldName, innerVals);
    }

    /**
     * Reads the item's state by index, flips it, updates the checkbox icon and writes the new
     * state back, then returns the new state to the caller.
     */
    private boolean toggleCheckItem(View v, String fieldName, final int index) {
        ImageView btn = (ImageView) v.findViewById(R.id.account_filter_item_btn);
        itemChecked = pickListStates.get(fieldName).get(index);
        if (!itemChecked) {
            setIcon(btn, IconGlyph.fa_check_square_o);
            itemChecked = true;
            pickListStates.get(fieldName).put(index, itemChecked);
        } else {
            setIcon(btn, IconGlyph.fa_square_o);
            itemChecked = false;
            pickListStates.get(fieldName).put(index, itemChecked);
        }
        return itemChecked;
    }

    private void hideKeyboard(View et) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void showKeyboard(Context ctx, View et) {
        // Static, so it needs only a context; the number inputs call it after requesting focus.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    private void setIcon(ImageView typeClose, IconGlyph ic) {
        // A new drawable is made on every call; the field only keeps the last one.
        iconDrawable = new IconDrawable(getActivity(), ic);
        iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);
        typeClose.setBackgroundDrawable(iconDrawable);
    }

    private void resetFilters(boolean isClearAction) {
        // The type switcher goes back to all as well, so a cleared panel also clears the type
        // choice.
        checkContentTv.setText(LanguageManager.translateWithFallback("all", "activityTypeTrends"));
        freshTypeId = 0;
        // Clear the states map
        pickListStates.clear();

        // States are rebuilt all false for every selected picklist field, and then every item icon
        // under the recorded layouts is reset to unchecked.
        for (CustomizableLayoutField field : selectedFields) {
            if (field.getFieldType().equals("PickList")) {
                Map<Integer, Boolean> statesMap = new HashMap<>();
                for (int i = 0; i < pickListEntries.get(field.getFieldName()).size(); i++) {
                    statesMap.put(i, false);
                }

                pickListStates.put(field.getFieldName(), statesMap);
            }
        }

        for (String key : pickListLayouts.keySet()) {
            for (int i = 0; i < pickListLayouts.get(key).getChildCount(); i++) {
                ImageView btn = (ImageView) pickListLayouts.get(key).getChildAt(i).findViewById(R.id.account_filter_item_btn);
                setIcon(btn, IconGlyph.fa_square_o);
            }
        }

        // Clear the checked values
        checkedValues.clear();
        // Clear the EditTexts
        for (String key : textFields.keySet()) {
            // Only non-empty inputs are written to, for text, dates, numbers and lookup labels
            // alike.
            String text = textFields.get(key).getText().toString();
            if (text != null && !"".equals(text)) {
                textFields.get(key).setText("");
            }
        }
        for (String key : startDateFields.keySet()) {
            String date = startDateFields.get(key).getText().toString();
            if (date != null && !"".equals(date)) {
                startDateFields.get(key).setText("");
            }
        }
        for (String key : endDateFields.keySet()) {
            String date = endDateFields.get(key).getText().toString();
            if (date != null && !"".equals(date)) {
                endDateFields.get(key).setText("");
            }
        }
        for (String key : numStartFields.keySet()) {
            String num = numStartFields.get(key).getText().toString();
            if (num != null && !"".equals(num)) {
                numStartFields.get(key).setText("");
            }
        }
        for (String key : numEndFields.keySet()) {
            String num = numEndFields.get(key).getText().toString();
            if (num != null && !"".equals(num)) {
                numEndFields.get(key).setText("");
            }
        }
        for (String key : lookupFields.keySet()) {
            String lookup = lookupFields.get(key).getText().toString();
            if (lookup != null && !"".equals(lookup)) {
                lookupFields.get(key).setText("");
            }
        }
        // Lookup ids are dropped along with their labels, so applyFilter no longer sees them.
        lookupIds.clear();

        // Only a clear action reloads the list, using the default query; passing false resets the
        // inputs without reloading.
        if (isClearAction) {
            loadList(" (finished = 1) order by modifiedOn desc ");
        }
        // A black filter label marks that no filter is active; applyFilter turns it blue on
        // success.
        filterBtnTv.setTextColor(FreshFragment.this.getResources().getColor(R.color.black));
    }

    public void applyFilter() {
        // One shared buffer is emptied before each clause, and every finished clause is copied
        // into filterItem.
        StringBuffer filter = new StringBuffer();
        List<String> filterItem = new ArrayList<>();
        // picklist
        for (String key : checkedValues.keySet()) {
            // Each picklist with checked values becomes one OR group, with the last " or " (four
            // characters) cut off. For example, values 1 and 2 of status give "((status =1) or
            // (status =2))", in the set's iteration order.
            if (checkedValues.get(key).size() > 0) {
                filter.delete(0, filter.length());
                filter.append("(");
                Set<String> values = checkedValues.get(key);
                for (String v : values) {
                    filter.append(v).append(" or ");
                }
                filter.delete(filter.length() - 4, filter.length());
                filter.append(")");
                filterItem.add(filter.toString());
            }
        }
        // EditText
        for (String key : textFields.keySet()) {
            // Blank inputs add nothing, so an empty panel produces no clauses.
            String text = textFields.get(key).getText().toString();
            if (text != null && !"".equals(text)) {
                // The tags field splits on commas into an OR of like clauses. For example, "a,b"
                // gives "((tags like '%a%') or (tags like '%b%'))".
                if (key.equals("tags")) {
                    String[] tags = text.split(",");
                    filter.delete(0, filter.length());
                    filter.append("(");
                    StringBuffer tagFilter = new StringBuffer();
                    for (int i = 0; i < tags.length; i++) {
                        // 单引号转义,避免破坏查询语句
                        tagFilter.append("(" + key + " like '%" + tags[i].replace("'", "''") + "%')");
                        if (i != tags.length - 1) {
                            tagFilter.append(" or ");
                        }
                    }
                    filter.append(tagFilter);
                    filter.append(")");
                    filterItem.add(filter.toString());
                    continue;
                }
                filter.delete(0, filter.length());
                filter.append("(");
                // Single quotes are doubled inside the quoted pattern, so input O'Neil becomes
                // O''Neil.
                filter.append(key + " like '%" + text.replace("'", "''") + "%'");
                filter.append(")");
                filterItem.add(filter.toString());
            }
        }
        // startdate
        for (String key : startDateFields.keySet()) {
            String date = startDateFields.get(key).getText().toString();
            if (date != null && !"".equals(date)) {
                filter.delete(0, filter.length());
                // The start bound uses > and is exclusive; the end bound below uses <= and is
                // inclusive. Number bounds follow the same rule.
                filter.append("(" + key + " > '" + date.replace("'", "''") + "')");
                filterItem.add(filter.toString());
            }
        }
        // enddate
        for (String key : endDateFields.keySet()) {
            String date = endDateFields.get(key).getText().toString();
            if (date != null && !"".equals(date)) {
                filter.delete(0, filter.length());
                filter.append("(" + key + " <= '" + date.replace("'", "''") + "')");
                filterItem.add(filter.toString());
            }
        }
        // lookup
        for (String key : lookupIds.keySet()) {
            // Iterates the stored ids rather than the labels, so only lookups that returned an id
            // add a clause.
            String lookupId = lookupIds.get(key);
            if (lookupId != null && !"".equals(lookupId)) {
                filter.delete(0, filter.length());
                filter.append("(" + key + " = '" + lookupId.replace("'", "''") + "')");
                filterItem.add(filter.toString());
            }
        }
        // number start
        for (String key : numStartFields.keySet()) {
            // toNumberLiteral turns " 1e3 " into 1000 and "abc" into null, which skips the bound.
            // Only parsed numbers are written, unquoted.
            String num = toNumberLiteral(numStartFields.get(key).getText().toString());
            if (num != null && !"".equals(num)) {
                filter.delete(0, filter.length());
                filter.append("(" + key + " > " + num + ")");
                filterItem.add(filter.toString());
            }
        }
        // number end
        for (String key : numEndFields.keySet()) {
            String num = toNumberLiteral(numEndFields.get(key).getText().toString());
            if (num != null && !"".equals(num)) {
                filter.delete(0, filter.length());
                filter.append("(" + key + " <= " + num + ")");
                filterItem.add(filter.toString());
            }
        }

        // The clauses are joined with " and ", and the trailing " and " (five characters) is cut.
        // For example, two clauses X and Y give "X and Y".
        filter.delete(0, filter.length());
        for (String item : filterItem) {
            filter.append(item + " and ");
        }


        if (filter.length() != 0) {
            filter.delete(filter.length() - 5, filter.length());
            filterBtnTv.setTextColor(FreshFragment.this.getResources().getColor(R.color.baby_blue));
            // Stored without the suffix so a later sort change can reuse it. The list loaded here
            // always orders by modifiedOn, whatever orderByField holds.
            filterWhere = filter.toString();
            loadList(filter.toString() + " and  (finished = 1) order by modifiedOn desc ");
            filterPopup.dismiss();
        } else {
            // With no usable input, the popup stays open and a toast asks for a filter.
            ToastUtils.showToast(getActivity(), LanguageManager.translate("pleaseSelectFilter"));
        }
    }

    private static String toNumberLiteral(String text) {
        // Returns null for null, blank or unparseable text. BigDecimal accepts signs and
        // exponents, and toPlainString writes the value without exponent notation.
        if (text == null || "".equals(text.trim())) {
            return null;
        }
        try {
            return new BigDecimal(text.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // 排序
    private void bindOrderByClick(RelativeLayout orderBy) {
        orderBy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are rebuilt on each tap from the current translations, and the pick
                // is matched back by its translated label.
                orderByOptions = new ArrayList<String>();
                orderByOptions.add(LanguageManager.translate("modifyRecently"));
                orderByOptions.add(LanguageManager.translate("creatRecently"));

                String titleText = orderByBtnTv.getText().toString();
                QuickActionPopup2.showListPopup(v.getContext(), v, orderByOptions, null, titleText, new ItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String title = orderByOptions.get(position);
                        if (title.equals(LanguageManager.translate("modifyRecently"))) {
                            applyOrderBy("modifiedOn", LanguageManager.translate("modifyRecently"));
                        } else if (title.equals(LanguageManager.translate("creatRecently"))) {
                            applyOrderBy("createdOn", LanguageManager.translate("creatRecently"));
                        }

                    }
                });
            }
        });
    }

    /**
     * 根据排序标准来修改界面
     *
     * @param field (排序的字段)
     * @param name (显示的排序名称)
     */
    private void applyOrderBy(String field, String name) {
        // Sorting keeps the current type and any applied filter through buildQueryString. The
        // label and the saved preference are updated afterwards.
        orderByField = field;
        loadList(buildQueryString());
        orderByBtnTv.setText(name);
        saveOrderBy(orderByField);
    }

    private String buildQueryString() {
        String query = "";
        // Example: freshTypeId 3 with orderByField createdOn gives " (finished= 1) and
        // (freshType='3') order by createdOn desc ". With type 0 the clause reads freshType='0'.
        query = String.format(
                " (finished= 1) and (freshType='%s') order by " + orderByField + " desc "
                , freshTypeId);

        if (!TextUtils.isEmpty(filterWhere)) {
            // An applied filter is placed in front and joined with " and ", giving "X and
            // (finished= 1) and (freshType='3') order by ...".
            query = filterWhere + " and " + query;
        }
        return query;
    }

    /**
     * One instance per collapsible header, each with its own state, starting as collapsed. The
     * first click shows the content and turns the arrow up.
     */
    class ExpandToggleListener implements View.OnClickListener {

        private boolean isExpand = false;
        private LinearLayout typeContentLay;
        private ImageView typeArrow;

        public ExpandToggleListener(LinearLayout typeContentLay, ImageView arrow) {
            this.typeContentLay = typeContentLay;
            typeArrow = arrow;
        }

        @Override
        public void onClick(View v) {
            if (isExpand) {
                typeContentLay.setVisibility(View.GONE);
                setIcon(typeArrow, IconGlyph.fa_angle_down);
                isExpand = false;
            } else {
                typeContentLay.setVisibility(View.VISIBLE);
                setIcon(typeArrow, IconGlyph.fa_angle_up);
                isExpand = true;
            }
        }
    }

}
