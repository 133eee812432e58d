/*
 * Lets the user select and reorder home grid shortcuts in a drag-sort list, then returns the
 * chosen list to the caller. The launching intent supplies the added and not-added menus. They are
 * merged into one list split by a "noAdded" divider, and the adapter also receives the number of
 * added items. Drops and removals are passed to the adapter. Saving returns the adapter's selected
 * list as backFieldsList with RESULT_OK, while the back button finishes without setting a result.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.HomePagerAddMenuAdapter;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;

public class HomePagerSettingActivity extends BaseActivity {

	private HomePagerAddMenuAdapter menuAdapter;
	private DragSortListView dragListView;
	private ArrayList<MobileNavMenu> menus;
	private int searchFieldsCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run first because it finds dragListView. buildMenuList must run before
		// the adapter is built because it fills menus and searchFieldsCount.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.am_rate_drag);
		initViews();
		buildMenuList();

		menuAdapter = new HomePagerAddMenuAdapter(this, menus,
				searchFieldsCount);
		dragListView.setAdapter(menuAdapter);
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		menuAdapter.notifyDataSetChanged();
		dragListView.setDragEnabled(true);

		ImageView backButton = (ImageView) findViewById(R.id.custom_add_filter_items_back_btn);
		Button saveButton = (Button) findViewById(R.id.custom_add_filter_items_activity_save_btn);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View view) {
				ArrayList<MobileNavMenu> temp = menuAdapter
						.getSelectedFieldsList();
				Intent intent = new Intent();
				intent.putExtra("backFieldsList", temp);
				HomePagerSettingActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Added items come first, then the divider, then the rest, so the divider index equals
	 * searchFieldsCount: three added items occupy 0 to 2 and the divider sits at 3.
	 */
	private void buildMenuList() {
		Bundle extras = getIntent().getExtras();
		ArrayList<MobileNavMenu> searchFields = (ArrayList<MobileNavMenu>) extras
				.get("searchFieldsList");
		ArrayList<MobileNavMenu> noSearchFields = (ArrayList<MobileNavMenu>) extras
				.get("noSearchFieldsList");

		/*
		 * 顺序很重要
		 */
		menus = new ArrayList<MobileNavMenu>();
		for (MobileNavMenu filed : searchFields) {
			menus.add(filed);
		}
		MobileNavMenu noAddedField = new MobileNavMenu("noAdded",
				LanguageManager.getString("notAdded"), "", "", false);
		menus.add(noAddedField);
		for (MobileNavMenu filed : noSearchFields) {
			menus.add(filed);
		}

		searchFieldsCount = searchFields.size();
	}

	private void initViews() {
		dragListView = (DragSortListView) findViewById(R.id.dslvList);

		TextView title = (TextView) findViewById(R.id.custom_add_filter_items_activity_type_title_tv);
		Button save = (Button) findViewById(R.id.custom_add_filter_items_activity_save_btn);
		TextView selectedFirstLetter = (TextView) findViewById(R.id.selectedFirstLetter);

		title.setText(LanguageManager.getString("add"));
		save.setText(LanguageManager.getString("btnComplete"));
		selectedFirstLetter.setText(LanguageManager.getString("added"));
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int start, int end) {
			// A drop at the starting position is ignored; otherwise the adapter moves the item
			// from start to end.
			if (start != end) {
				MobileNavMenu item = menuAdapter.getItem(start);
				menuAdapter.insert(item, start, end);
			}
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The removed row and its position go to addAndremove, then the list is redrawn.
			MobileNavMenu item = menuAdapter.getItem(which);
			menuAdapter.addAndremove(item, which);
			menuAdapter.notifyDataSetChanged();
		}
	};

}
