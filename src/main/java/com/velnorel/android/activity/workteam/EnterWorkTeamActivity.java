/*
 * Searches for work teams to join by keyword. The screen opens with the search bar focused and the
 * soft keyboard requested, and wires listeners for the back icon, text changes and item taps;
 * searchWorkTeam posts a keyword to mobileCS/searchWorkTeam with an EnterSearchCallback built on
 * this activity. The package-private lists match, by type, the parameters of
 * EnterWorkTeamActivityAdapter.
 */
package com.velnorel.android.activity.workteam;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class EnterWorkTeamActivity extends BaseActivity {
	private ImageView backButton; // 返回按钮
	private ClearEditText searchEdit; // 搜索框
	ListView resultList; // 搜索结果列表

	ArrayList<String> teamNames; // 动态团队名称
	ArrayList<String> teamIds; // 动态团队ID
	ArrayList<String> teamCreators; // 团队创建者
	ArrayList<Double> userCounts; // 团队人数
	ArrayList<String> descriptions; // 团队描述
	List<WorkTeam> workTeams; // 团队实体类
	ArrayList<String> logoPics;

	EnterWorkTeamActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_work_team);

		backButton = (ImageView) this.findViewById(R.id.enterBackButton);
		searchEdit = (ClearEditText) this.findViewById(R.id.enterSearchBar);
		resultList = (ListView) this.findViewById(R.id.enterWorkTeamList);

		com.teldarel.font.IconDrawable iniFaBackButton = new com.teldarel.font.IconDrawable(this,
				com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left);
		iniFaBackButton.setColorRes(R.color.colorDarkGray).setSize(32)
				.setAlpha(222);
		backButton.setImageDrawable(iniFaBackButton);

		// 设置屏幕打开时弹出键盘,使搜索栏获取焦点
		searchEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) searchEdit
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchEdit, 0);

		backButton.setOnClickListener(new EnterBackListener(this));
		searchEdit.addTextChangedListener(new EnterTextWatcher(this));
		resultList.setOnItemClickListener(new EnterItemClickListener(this));
	}

	/**
	 * 
	 * 通过关键字查找工作团队
	 * 
	 * @param keyword
	 *            工作团队的关键字
	 */
	public void searchWorkTeam(String keyword) {
		// The keyword goes out as given, with no trimming or length check, so an empty one is sent
		// too.
		RequestParams params = new RequestParams();

		params.put("keyword", keyword);
		ApiClient.post("mobileCS/searchWorkTeam", params,
				new EnterSearchCallback(this));
	}
}
