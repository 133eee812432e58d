/*
 * Lets the user drill down through a server-provided tree of subject or area records, one level
 * per screen, and return the chosen node to the calling activity. onCreate reads the launch
 * extras, then loadRoot fetches the top level. Each row tap records the selection, and
 * loadChildren fetches that node's children, pushes the level onto subjectStack or areaStack and
 * shows it. The back button pops one level, or closes the screen at the root. A node with no
 * children, or the save button, sends the current selection back through returnResult, and
 * lookupEntity decides at every step which stack, model type and endpoint are used.
 */
package com.velnorel.android.activity.crm.lookup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.MultiLinkageLookupAdapter;
import com.velnorel.android.model.AreaModel;
import com.velnorel.android.model.SubjectModel;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 使用List来存储每一层的记录，每次判断List长度来决定是返回上一级还是返回
 *
 */
public class MultiLinkageLookupActivity extends BaseActivity {

	private ListView listView;
	private ImageView backButton;
	private Button saveButton;
	private MultiLinkageLookupAdapter adapter;
	private String lookupEntity;
	private String lookupShowFields;
	private String fieldName;
	private String relationField;
	private String editLayoutId;
	private String entityName;
	/**
	 * Last row tapped, with selectedArea as its Area counterpart; returnResult reads it, so a row
	 * must have been tapped before a result is sent.
	 */
	private SubjectModel selectedSubject;
	private AreaModel selectedArea;
	/**
	 * Filled only for Subject lookups, with entityName and fieldName; Area root requests send it
	 * with no parameters.
	 */
	private RequestParams rootParams = new RequestParams();
	private List<String> provinces;
	private HashMap<String, List<String>> cityMap;
	private HashMap<String, List<String>> districtMap;
	/**
	 * Each entry is one fetched level, root first, and the last entry is the level on screen;
	 * areaStack follows the same layout for Area lookups.
	 */
	private List<List<SubjectModel>> subjectStack;
	private List<List<AreaModel>> areaStack;
	private HashMap<String, String> fieldMapping;
	private HashMap<String, String> createNameMap;
	private int level = 0;
	private String currentId = "";
	private String currentLabel = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_linkage_lookup_entity_activity);
		// Both stacks are built before initData, because the root load's callback pushes into
		// them.
		subjectStack = new ArrayList<List<SubjectModel>>();
		areaStack = new ArrayList<List<AreaModel>>();
		// initView runs first so that listView exists when setListeners attaches to it and
		// loadRoot sets its adapter.
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.multi_linkage_lookup_activity_listview);
		backButton = (ImageView) findViewById(R.id.multi_linkage_lookup_back_btn);
		saveButton = (Button) findViewById(R.id.multi_linkage_lookup_save_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("Subject".equals(lookupEntity)) {
					// A stack of size one holds only the root level, so back closes the screen
					// instead of popping.
					if (subjectStack == null || subjectStack.size() <= 1) {
						finish();
					} else {
						// Shows the level under the top of the stack, then pops the top; with
						// [root, A, B] the screen shows A and the stack becomes [root, A].
						List<SubjectModel> list = subjectStack.get(subjectStack
										.size() - 2);
						adapter = new MultiLinkageLookupAdapter(
								MultiLinkageLookupActivity.this, lookupEntity, null,
								list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						subjectStack.remove(subjectStack.size() - 1);
					}
				} else if ("Area".equals(lookupEntity)) {
					if (areaStack == null || areaStack.size() <= 1) {
						finish();
					} else {
						List<AreaModel> list = areaStack.get(areaStack
								.size() - 2);
						// Area lists go in the adapter's third argument and Subject lists in the
						// fourth, with null in the other slot.
						adapter = new MultiLinkageLookupAdapter(
								MultiLinkageLookupActivity.this, lookupEntity,
								list, null);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						areaStack.remove(areaStack.size() - 1);
					}
				}
			}
		});
		
		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				returnResult();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		this.fieldName = intent.getStringExtra("field");
		this.createNameMap = (HashMap<String, String>) intent
				.getSerializableExtra("createNameMap");
		this.lookupEntity = intent.getStringExtra("lookupEntity");
		this.lookupShowFields = intent.getStringExtra("lookupShowFields");
		this.relationField = intent.getStringExtra("relationField");
		this.fieldMapping = (HashMap<String, String>) intent
				.getSerializableExtra("fieldMapping");
		this.editLayoutId = intent.getStringExtra("editLayoutId");
		// Read under the key EntityName, but returnResult sends it back under entityName.
		this.entityName = intent.getStringExtra("EntityName");

		provinces = new ArrayList<String>();
		provinces.add("安徽");
		provinces.add("上海");
		provinces.add("江苏");

		cityMap = new HashMap<String, List<String>>();
		cityMap.put("安徽",
				Arrays.asList(new String[] { "合肥市", "安庆市", "芜湖市" }));
		cityMap.put("上海", Arrays.asList(new String[] { "上海市" }));
		cityMap.put("江苏", Arrays.asList(new String[] { "南京市", "苏州市" }));

		districtMap = new HashMap<String, List<String>>();
		districtMap.put("合肥市", Arrays.asList(new String[] { "肥西县", "瑶海区",
				"蜀山区" }));
		districtMap.put("安庆市", Arrays.asList(new String[] { "宿松县", "太湖县",
				"迎江区" }));
		districtMap.put("芜湖市", Arrays.asList(new String[] { "芜湖县", "三山区" }));
		districtMap
				.put("上海市", Arrays.asList(new String[] { "松江区", "徐汇区", "静安区" }));
		districtMap
				.put("南京市", Arrays.asList(new String[] { "玄武区", "秦淮区", "江宁区" }));
		districtMap
				.put("苏州市", Arrays.asList(new String[] { "吴中区", "吴江区" }));

		loadRoot();
		setListeners();
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("Subject".equals(lookupEntity)) {
					// The tapped row is stored before fetching, so that if it turns out to have no
					// children, returnResult sends this row.
					selectedSubject = (SubjectModel) adapter.getItem(position);
					loadChildren(selectedSubject.getSubjectId());
				} else if ("Area".equals(lookupEntity)) {
					selectedArea = (AreaModel) adapter.getItem(position);
					loadChildren(selectedArea.getAreaId());
				}
			}
		});
	}

	protected void loadChildren(String id) {
		String url = "";
		RequestParams params = new RequestParams();
		// Both child endpoints take the tapped node's id as their only parameter.
		params.put("id", id);
		if ("Subject".equals(lookupEntity)) {
			url = "mobileSubject/querySubjectChildren";
		} else if ("Area".equals(lookupEntity)) {
			url = "mobileSubject/queryAreaChildren";
		}
		HttpUtils.sendRequest(url, params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.d("LookupRespones", response);
						// On an error reply only a toast is shown; the list on screen and the
						// stacks stay as they were.
						if (JsonUtils
								.hasError(response)) {
							ToastUtils.showToast(
									MultiLinkageLookupActivity.this,
									JsonUtils.getErrorMessage(
											response, ""));
						} else {
							Gson gson = new Gson();
							if ("Subject".equals(lookupEntity)) {
								List<SubjectModel> list = gson.fromJson(
										response,
										new TypeToken<List<SubjectModel>>() {
										}.getType());
								// An empty child list means the tapped row is a leaf, so the
								// screen returns it at once and skips the push, and the stack
								// never holds an empty level.
								if (list.size() <= 0) {
									// 表明没有下级分类了
									saveButton.setVisibility(View.GONE);
									returnResult();
									return;
								} else {
									saveButton.setVisibility(View.VISIBLE);
								}
								adapter = new MultiLinkageLookupAdapter(
										MultiLinkageLookupActivity.this,
										lookupEntity, null, list);
								
								// Pushed unless an equal list is already on the stack, as judged
								// by List.equals over the models.
								if (! subjectStack.contains(list)){
									subjectStack.add(list);
								}
							} else if ("Area".equals(lookupEntity)) {
								List<AreaModel> list = gson.fromJson(
										response,
										new TypeToken<List<AreaModel>>() {
										}.getType());
								if (list.size() <= 0) {
									// 表明没有下级分类了
									saveButton.setVisibility(View.GONE);
									returnResult();
									return;
								} else {
									saveButton.setVisibility(View.VISIBLE);
								}
								adapter = new MultiLinkageLookupAdapter(
										MultiLinkageLookupActivity.this,
										lookupEntity, list, null);
								
								if (! areaStack.contains(list)){
									areaStack.add(list);
								}
							}
							// Reached for both entity types; a fresh adapter replaces the old one
							// instead of updating it in place.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void returnResult() {
		HashMap<String, Object> backfillData = new HashMap<String, Object>();
		// The launching intent is reused as the result, so its original extras travel back
		// alongside the ones added here.
		Intent data = getIntent();
		String idStr = "";
		String multiStr = "";
		if ("Subject".equals(lookupEntity)) {
			idStr = selectedSubject.getSubjectId();
			multiStr = selectedSubject.getLabel();
			data.putExtra("idValue", idStr);
			data.putExtra("fieldValue", multiStr);
		} else if ("Area".equals(lookupEntity)) {
			idStr = selectedArea.getAreaId();
			multiStr = selectedArea.getLabel();
			data.putExtra("idValue", idStr);
			data.putExtra("fieldValue", multiStr);
		}
		data.putExtra("field", fieldName);
		// backfillData is always sent as an empty map.
		data.putExtra("backfillData", backfillData);

		// editLayoutId is added only when it is non-null and not blank after trimming.
		if ((editLayoutId != null) && (!"".equals(editLayoutId.trim()))) {
			data.putExtra("editLayoutId", editLayoutId);
		}

		data.putExtra("entityName", this.entityName);
		// 返回数据到Activity
		setResult(2001, data);

		// setResult with code 2001 runs before finish, so the caller receives the result and
		// extras once this screen closes.
		this.finish();
		ActivityTransitions.playFinishTransition(this);
	}

	private void loadRoot() {
		String url = "";
		if ("Subject".equals(lookupEntity)) {
			rootParams.put("entityName", this.entityName);
			rootParams.put("fieldName",this.fieldName);
			url = "mobileSubject/querySubjectRoot";
			
		} else if ("Area".equals(lookupEntity)) {
			url = "mobileSubject/queryAreaRoot";
		}
		// The root level becomes the first stack entry, which is why a stack of size one means the
		// user is at the root.
		HttpUtils.sendRequest(url, rootParams, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d("LookupRespones", response);
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(MultiLinkageLookupActivity.this, JsonUtils.getErrorMessage(response, ""));
						} else {
							Gson gson = new Gson();
							if ("Subject".equals(lookupEntity)) {
								// Unlike loadChildren, an empty root list is still shown and
								// pushed, and the save button's visibility is left unchanged.
								List<SubjectModel> list = gson.fromJson(
										response,new TypeToken<List<SubjectModel>>() {
										}.getType());
								adapter = new MultiLinkageLookupAdapter(
										MultiLinkageLookupActivity.this,
										lookupEntity, null, list);
								if (! subjectStack.contains(list)){
									subjectStack.add(list);
								}
							} else if ("Area".equals(lookupEntity)) {
								List<AreaModel> list = gson.fromJson(
										response,
										new TypeToken<List<AreaModel>>() {
										}.getType());
								adapter = new MultiLinkageLookupAdapter(
										MultiLinkageLookupActivity.this,
										lookupEntity, list, null);
								if (! areaStack.contains(list)){
									areaStack.add(list);
								}
							}
							listView.setAdapter(adapter);
						}
					}
				});
	}

}
