package com.velnorel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.layout.components.editable.LookupComponent;
import com.velnorel.android.layout.components.editable.MobileBaseLayoutComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for read-only layout screens. It holds the same component registries as
 * EditableLayoutActivity and handles lookup results the same way.
 */
public abstract class MobileLayoutActivity extends BaseActivity {

	// 按公用对象名保存有视图对象的引用地址
	protected Map<String, MobileBaseLayoutComponent> componentMap = new HashMap<String, MobileBaseLayoutComponent>();

	// 按出现顺序保存有视图对象的引用地址
	protected ArrayList<MobileBaseLayoutComponent> componentList = new ArrayList<MobileBaseLayoutComponent>();

	protected Map<String, LookupComponent> lookupMap = new HashMap<String, LookupComponent>();

	protected ArrayList<LookupComponent> lookupList = new ArrayList<LookupComponent>();

	// 获取或者创建行容器，根据布局的信息进行展示
	protected List<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();

	protected List<TextView> textViews = new ArrayList<TextView>();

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
	/**
	 * Shows the entity's layout read-only in the activity, each showing field with its value in
	 * the data given (none when null); the listener is called with the page once it is shown.
	 */
	protected void loadMobileLayout(Activity activity, String entityName, Map<String, String> data,
			ViewClickListener listener) {
		EditableLayoutActivity.loadLayout(activity, entityName, data, true, componentMap, componentList, lookupMap,
				lookupList, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2001: 查找字段选择返回
		if (resultCode == 2001) {
			String field = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String fieldValue = data.getStringExtra("fieldValue");

			LookupComponent component = lookupMap.get(field);
			component.setIdValue(idValue);
			// The id is set before the display value. The log reads the id back from the
			// component's id view.
			component.setValue(fieldValue);
			Log.i("LookupFieldIdValue", component
					.getLookupIdTextView().getText().toString());
		}
	}
}
