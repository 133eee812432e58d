/*
 * Shows one entity's records from the server in a list, with a footer that totals the numeric
 * columns marked for it. loadList sends the query. Its response handler sets the title and the id
 * field name, and takes the rows either from the server or from the caller. It then builds the
 * adapter, and loadTotalCells picks the total cells so refreshFooter can build and fill the
 * footer. updateDataList swaps the rows later and only rewrites the footer totals, so it needs
 * loadList's response to have arrived first, because that response sets both the adapter and
 * totalCells. Intent extras set the read-only mode and the master entity fields that callers read
 * through the getters.
 */
package com.velnorel.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.adapter.CustomizableListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.IdGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomizableListActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backButton;
	private ImageView addButton;
	private Button editButton;
	private ListView listView;
	private CustomizableListViewAdapter adapter;
	// 合计字段
	private List<Cell> totalCells;
	/**
	 * Rows shown in the list, each mapping a field name to its string value; the same list goes to
	 * the adapter and is summed by computeTotal.
	 */
	private List<Map<String, String>> dataList;
	private String idFieldName;
	private String entityName;
	private String masterEntityName;
	private String masterIdName;
	private String masterIdValue;
	
	private String pageStatus; // 页面状态
	
	/**
	 * Given to the adapter only when loadList's response builds it, so it must be set through
	 * setItemRemoveListener before that response arrives.
	 */
	private ItemClickListener removeListener = null;
	private boolean readonly=true; //默认为列表按钮,如需编辑 在意图中打入false
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customizable_list_activity);
		backButton = (ImageView) findViewById(R.id.customizable_list_act_back_btn);
		titleView = (TextView) findViewById(R.id.customizable_list_act_title_tv);
		addButton = (ImageView) findViewById(R.id.customizable_list_act_add_btn);
		editButton = (Button) findViewById(R.id.customizable_list_act_edit_btn);
		listView = (ListView) findViewById(R.id.customizable_list_act_listview);
		
		TextView emptyView =  (TextView) findViewById(R.id.customizable_list_act_empty_view);
		emptyView.setText(LanguageManager.translate("temporarilyNoData"));
		listView.setEmptyView(emptyView);

		addButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_add",
				Color.parseColor("#ffffff"), 64));
		//默认传入为只读，如果传入为false则可编辑
		readonly = this.getIntent().getBooleanExtra("readonly", true);

		pageStatus = getIntent().getStringExtra("pageStatus");
		// 默认值对应
		masterEntityName = getIntent().getStringExtra("masterEntityName");
		masterIdName = getIntent().getStringExtra("masterIdName");
		masterIdValue = getIntent().getStringExtra("masterIdValue");

		// In read-only mode there is no way to add a row from this screen.
		if (readonly) {
			addButton.setVisibility(View.GONE);
		}

		// Default back behaviour; setBackClickListener replaces this handler.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizableListActivity.this.finish();
				ActivityTransitions.applyFinishTransition(CustomizableListActivity.this);
			}
		});
	}
	
	/**
	 * Returns the current entity name.
	 */
	public String getEntityName() {
		return this.entityName;
	}
	

	public String getIdFieldName() {
		return idFieldName;
	}
	
	public String getMasterEntityName() {
		return masterEntityName;
	}
	
	public String getMasterIdName() {
		return masterIdName;
	}
	public String getMasterIdValue() {
		return masterIdValue;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * Passing false keeps the footer views built by loadTotalCells and only recomputes their
	 * totals from the new list.
	 */
	public void updateDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
		refreshFooter(false);
		
		this.adapter.setDataList(dataList);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		if (backButton != null) {
			backButton.setOnClickListener(listener);
		}
	}
	
	public void setEditClickListener(View.OnClickListener listener) {
		if (editButton != null) {
			editButton.setOnClickListener(listener);
		}
	}

	protected void setItemRemoveListener(ItemClickListener listener) {
		this.removeListener = listener;
	}
	
	/**
	 * When dataList is non-null it is shown in place of the server's rows, and the request is
	 * still sent for the title, id field and layout.
	 */
	protected void loadList(String entityName, 
		List<Map<String, String>> dataList,
		String criteria, 
		ItemClickListener itemClickListener,
		OnGetViewListener2 getViewListener
	) {
		/*
		 * dataList >>外部传入值 ，判断是否为空 不为空则直接传入
		 * adapter.setData
		 */
		this.entityName = entityName;
		
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		// "(1=0)" is a condition no row satisfies, so an empty criteria or caller-supplied rows
		// fetch no server rows.
		if (criteria == null || "".equals(criteria.trim()) || dataList != null) {
			criteria = "(1=0)";
		}
		params.put("criteria", criteria);
		params.put("firstResult", "0");
		// All matching rows come in one request; this screen has no paging.
		params.put("maxResults", "99999");

		HttpUtils.sendRequest("mobileApp/queryCustomizableListView",
				params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("response:", response);
				if (JsonUtils.isValidResponse(response)) {
					if (JsonUtils.hasError(response)) {
						String msg = JsonUtils.getErrorMessage(response, "");
						ToastUtils.showToast(CustomizableListActivity.this, msg);
					} else {
						CustomizableListViewJsonEntity data = JsonUtils.parseCustomizableListView(response);
						CustomizableListActivity.this.setTitle(data.getEntityLabel() + LanguageManager.translate("listing"));
						CustomizableListActivity.this.idFieldName = data.getIdFieldName();
						
						// Server rows are used only when the caller gave none.
						if(dataList==null){
							CustomizableListActivity.this.dataList = data.getDataList();//ListView数据
							if (CustomizableListActivity.this.dataList == null) {
								// A null row list becomes an empty one, stored on data as well, so
								// the adapter and computeTotal share one non-null list.
								CustomizableListActivity.this.dataList = new ArrayList<Map<String,String>>();
								data.setDataList(CustomizableListActivity.this.dataList);
							}
						}else{
							// The caller's list is stored on data so the adapter shows it instead
							// of the server's rows.
							CustomizableListActivity.this.dataList =dataList;
							data.setDataList(CustomizableListActivity.this.dataList);
						}
						// A new adapter is built on each response.
						CustomizableListActivity.this.adapter = new CustomizableListViewAdapter(CustomizableListActivity.this, data, itemClickListener,getViewListener, false, true);
						CustomizableListActivity.this.adapter.setOnItemRemoveListener(removeListener);
						
						CustomizableListActivity.this.listView.setAdapter(adapter);
						
						// Runs after the rows are set, because the footer totals are computed from
						// dataList.
						loadTotalCells(data);
					}
				} else {
					ToastUtils.showToast(CustomizableListActivity.this,
							LanguageManager.translate("requestDataFailed"));
				}
			}
		});
	}
	
	/**
	 * 手动刷新totalCells字段
	 * @param entity 列表信息
	 */
	
	protected void loadTotalCells(CustomizableListViewJsonEntity entity) {
		// Replaces totalCells with the section's cells that take part in totals, in section order,
		// then rebuilds the footer views.
		CustomizableLayoutSection section = entity.getSection();
		totalCells = new ArrayList<Cell>();
		for (Cell cell : section.obtainCells()) {
			if (cell.isAttendTotal()) {
				this.totalCells.add(cell);
			}
		}
		refreshFooter(true);
	}
	
	/**
	 * Sums the cell's column over all rows and rounds half up to the cell's precision, or to 0
	 * places for type "int". Empty, missing and non-numeric values are skipped. For example,
	 * values "1.5", "" and "2" with precision 1 give "3.5", and as an int column they give "4".
	 * With no rows the result is "0", whatever the precision.
	 */
	private String computeTotal(Cell cell) {
		String total = "0";
		if(dataList!=null &&dataList.size()>0){
			
			Double sum = 0.00d;
			for (Map<String, String> dataItem : dataList) {
				String vt = dataItem.get(cell.getName());
				if (vt != null && !"".equals(vt.trim())) {
					try {
						sum += Double.valueOf(vt);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			int precision = cell.getPrecision();
			if ("int".equalsIgnoreCase(cell.getType())) {
				precision = 0;
			}
			
			// BigDecimal(double) keeps the exact binary value of the sum, and setScale then rounds
			// it; 0.1 + 0.2 at precision 2 yields "0.30".
			total = new BigDecimal(sum).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		return total;
	}
	/**
	 * 手动刷新 合计字段显示（是否新增/刷新
	 * @param renewInstance 刷新实例/刷新值
	 */
	protected void refreshFooter(boolean renewInstance) {
		// With no total cells the footer is left untouched and keeps its layout's visibility.
		if (totalCells.size() > 0) {
			
			LinearLayout footerLayout = (LinearLayout) findViewById(R.id.customizable_list_act_footer_layout);
			footerLayout.setVisibility(View.VISIBLE);
			// -----------FOR LOOP BEGIN-------------
			if(renewInstance){
				footerLayout.removeAllViews();
				LinearLayout hLayout = null;
				// This is 1dp, and the margins below are multiples of it.
				int oneDipPx = DensityUtils.dp2px(this, 1);
				int _cIndex = 0;
				for (Cell totalCell : totalCells) {
					// Two totals share each row, because index 0 starts a row and index 1 joins
					// it. With three totals the second row holds one item at half width, since
					// each item has weight 0.5.
					if (_cIndex % 2 == 0) {
						hLayout = new LinearLayout(this);
						hLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						footerLayout.addView(hLayout);
					}
					
					RelativeLayout itemLayout = new RelativeLayout(this);
					itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
					
					// -----------CELL NAME BEGIN-------------
					TextView tvCellName = createTotalLabel(totalCell, oneDipPx);
					itemLayout.addView(tvCellName);
					// -----------CELL NAME END-------------
					
					// -----------CELL VALUE BEGIN-------------
					TextView tvCellValue = createTotalValue(totalCell, tvCellName.getId(), oneDipPx);
					// The cell name is the tag the update loop below uses to find this value view;
					// if two cells share a name, only the first view found is updated.
					tvCellValue.setTag(totalCell.getName());
					itemLayout.addView(tvCellValue);
					// -----------CELL VALUE END-------------
					hLayout.addView(itemLayout);
					++_cIndex;
				}
			}
			// -----------FOR LOOP END-------------
			
			for (Cell totalCell : totalCells) {
				TextView tvValue = (TextView) footerLayout.findViewWithTag(totalCell.getName());
				if (tvValue != null) {
					tvValue.setText(computeTotal(totalCell));
				}
			}
		}
	}
	
	
	private TextView createTotalLabel(Cell totalCell, int oneDipPx) {
		TextView tvCellName = new TextView(this);
		// A generated id is needed because the value view is placed with a RelativeLayout rule
		// that refers to this label's id.
		tvCellName.setId(IdGenerator.nextId());
		tvCellName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// ARGB black with alpha 0xDE, slightly translucent.
		tvCellName.setTextColor(0xDE000000);
		// The label carries the suffix "(合计):", meaning "total".
		tvCellName.setText(totalCell.getLabel() + "(合计):");
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4 * oneDipPx, 2 * oneDipPx, 2 * oneDipPx, 2 *oneDipPx);
		
		tvCellName.setLayoutParams(lp);
		
		return tvCellName;
	}
	private TextView createTotalValue(Cell totalCell, int nameTvId, int oneDipPx) {
		TextView tvCellValue = new TextView(this);
		tvCellValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvCellValue.setTextColor(0xDE000000);
		TextPaint tp = tvCellValue.getPaint(); 
		// Fake bold makes the value stand out from its label without a bold typeface.
		tp.setFakeBoldText(true);
		
		tvCellValue.setText(computeTotal(totalCell));
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the value to the right of its label with their text baselines aligned, even
		// though the two sizes differ (17sp and 16sp).
		lp.addRule(RelativeLayout.RIGHT_OF, nameTvId);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, nameTvId);
		lp.setMargins(6 * oneDipPx, 2 * oneDipPx, 2 * oneDipPx, 2 *oneDipPx);
		
		tvCellValue.setLayoutParams(lp);
		
		return tvCellValue;
	}
	
}
