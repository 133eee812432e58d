package com.velnorel.android.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnorel.android.layout.components.editable.LookupComponent;
import com.velnorel.android.layout.components.editable.MobileBaseLayoutComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可编辑布局界面的基类.
 */
public class EditableLayoutActivity extends BaseActivity {

	// 按公用对象名保存有视图对象的引用地址
	protected Map<String, MobileBaseLayoutComponent> componentMap = new HashMap<String, MobileBaseLayoutComponent>();

	// 按出现顺序保存有视图对象的引用地址
	protected ArrayList<MobileBaseLayoutComponent> componentList = new ArrayList<MobileBaseLayoutComponent>();

	// 按公用对象名保存有视图对象的引用地址
	protected Map<String, LookupComponent> lookupMap = new HashMap<String, LookupComponent>();

	// 按出现顺序保存有视图对象的引用地址
	protected ArrayList<LookupComponent> lookupList = new ArrayList<LookupComponent>();

	// 获取或者创建行容器，根据布局的信息进行展示
	protected List<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();

	protected List<View> components = new ArrayList<View>();

	/**
	 * These shared static params are reused by every row. Changing them affects all views that use
	 * them.
	 */
	public static final LinearLayout.LayoutParams WEIGHT_TWO_PARAMS = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, // layout高度自适应
			2.0f);

	public static final LinearLayout.LayoutParams WEIGHT_FIVE_PARAMS = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);

	private Button actionButton = null;

	/**
	 * 主要处理从下级界面返回到上级界面传递的信息
	 * 
	 * @param data
	 *            从下级界面返回的意图传递进来的信息
	 * @param requestCode
	 *            本界面请求子界面时发出的识别参数
	 * @param resultCode
	 *            子界面返回本界面所需要的识别参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2001: 查找字段选择返回
		if (resultCode == 2001) {
			String field = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String fieldValue = data.getStringExtra("fieldValue");

			// lookupMap is keyed by field name, so one lookup per field is assumed. A duplicate
			// name keeps only the last one registered.
			LookupComponent component = lookupMap.get(field);
			component.setIdValue(idValue);
			component.setValue(fieldValue);
			Log.i("LookupFieldIdValue", component
			.getLookupIdTextView().getText().toString());
		}
	}

}
