/*
 * Lets the user convert an account-pool record into a customer by choosing who will own it and
 * which related entity types are carried over, then posting that choice. onCreate finds the views,
 * asks the server for the entity list, and the reply builds a collapsible checklist. The checklist
 * rows share per-section state in checkedStates, selectedValues and itemViews, all keyed by the
 * section type. A row tap goes to updateSelection, which calls toggleItemChecked to flip icons and
 * flags before it updates the selected keys. Saving joins the selected keys with commas, sends
 * them with the pool id and the chosen owner id, and on success returns the pool id to the caller.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转换为客户
 */
public class TurnToCustomerActivity extends BaseActivity {

	private boolean isSpecifyUser = false;
	/**
	 * Read from the launching intent, sent as the id parameter, and returned to the caller after a
	 * successful save.
	 */
	private String accountPoolId = null;
	/**
	 * Owner sent as changeUser: empty for the default option, the current user's id for myself, or
	 * the id picked in the contact screen; it stays empty if specify user is chosen but nothing is
	 * picked.
	 */
	private String changeUserId = "";
	/**
	 * For each section type, maps row position to its checked flag; position 0 is the all row and
	 * 1..n follow the entity order used when the rows were built.
	 */
	private Map<String, Map<Integer, Boolean>> checkedStates = new HashMap<String, Map<Integer, Boolean>>();
	/**
	 * Scratch copy of the last toggled state, overwritten on every toggleItemChecked call.
	 */
	private boolean checked = false;
	/**
	 * For each section type, the entity keys currently selected; the save button joins this set
	 * and sends it.
	 */
	private Map<String, Set<String>> selectedValues = new HashMap<String, Set<String>>();
	/**
	 * For each section type, row views by entity key (plus AllEntities), so toggleItemChecked can
	 * redraw the icons of other rows.
	 */
	private Map<String, Map<String, View>> itemViews = new HashMap<String, Map<String, View>>();
	/**
	 * Filtered key-to-label map from the server; both row building and the all toggle iterate this
	 * same map, so row positions line up with its key order.
	 */
	private Map<String, String> entityMap;

	// Views
	private ImageView backImg;
	private TextView titleTv;
	private TextView submitBtn;
	private TextView noteTitle;
	private RadioGroup changeOwningUserGroup;
	private RadioButton defaultRb;
	private RadioButton oneselfRb;
	private RadioButton specifyUserRb;
	private TextView specifyUserTv;
	private TextView moreTitle;
	private LinearLayout contentLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn_to_customer_activity);

		Intent intent = getIntent();
		accountPoolId = intent.getStringExtra("AccountPoolId");

		// initView must run first because the asynchronous entity reply inflates rows into
		// contentLay, and bindListeners needs the views it found.
		initView();
		loadEntities();
		bindListeners();
	}

	/**
	 * 获取所有界面对象
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.turn_to_customer_activity_back_img);
		titleTv = (TextView) findViewById(R.id.turn_to_customer_activity_top_title_tv);
		submitBtn = (TextView) findViewById(R.id.turn_to_customer_activity_submit_btn);

		noteTitle = (TextView) findViewById(R.id.turn_to_customer_activity_note_title);
		changeOwningUserGroup = (RadioGroup) findViewById(R.id.turn_to_customer_activity_change_owning_user_rg);
		defaultRb = (RadioButton) findViewById(R.id.turn_to_customer_activity_default_rb);
		oneselfRb = (RadioButton) findViewById(R.id.turn_to_customer_activity_oneself_rb);
		specifyUserRb = (RadioButton) findViewById(R.id.turn_to_customer_activity_specify_user_rb);
		specifyUserTv = (TextView) findViewById(R.id.turn_to_customer_activity_specify_user_tv);
		moreTitle = (TextView) findViewById(R.id.turn_to_customer_activity_more_title);
		contentLay = (LinearLayout) findViewById(R.id.turn_to_customer_activity_content_lay);

		titleTv.setText(LanguageManager
				.translate("assignShareType_transAccount"));// "转换为客户"
		submitBtn.setText(LanguageManager.translate("save"));// "保存"
		noteTitle.setText(LanguageManager.translate("changeUser"));// "改变客户所属"
		moreTitle.setText(LanguageManager.translate("moreOption"));// "更多选项"

		defaultRb.setText(LanguageManager.translate("default"));// "默认"
		oneselfRb.setText(LanguageManager.translate("myself"));// "自己"
		specifyUserRb.setText(LanguageManager.translate("designatedUser"));// "指定用户"
		specifyUserTv.setHint(LanguageManager.translate("designatedUser"));// "指定用户"
	}

	/**
	 * 初始化实体
	 */
	private void loadEntities() {
		RequestParams params = new RequestParams();
		params.add("entityName", "AccountPool");
		// The reply is parsed as a key-to-label map; on an error reply a toast is shown and no
		// checklist is built.
		HttpUtils.sendRequest("mobileApp/queryAllEntityies", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.isErrorResponse(content)) {
							ToastUtils.showToast(TurnToCustomerActivity.this,
									JsonUtils.getErrorMessage(content, ""));
							return;
						}

						entityMap = JsonUtils.fromJson(content,
								new TypeToken<Map<String, String>>() {

								});

						// Removal goes through the iterator, because removing from keySet inside a
						// for-each loop would throw ConcurrentModificationException; the three
						// removed keys never appear as choices or in the all selection.
						for (Iterator<String> iterator = entityMap.keySet()
								.iterator(); iterator.hasNext();) {
							String key = iterator.next();
							if ("EmailOutbox".equals(key)
									|| "SmsOutbox".equals(key)
									|| "CallRecord".equals(key)) {
								iterator.remove();
							}
						}

						addFilterSection(
								LanguageManager.translate("transRelate"),
								entityMap, "isAssign");// "转换相关"
					}
				});
	}

	/**
	 * 添加筛选项
	 * 
	 * @param title
	 * @param keyValueMap
	 * @param type
	 */
	private void addFilterSection(String title,
			Map<String, String> keyValueMap, final String type) {
		// Inflated without a parent, so the section only joins the screen through addView below.
		View view = LayoutInflater.from(this).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);

		TextView typeTv = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView tyepArrowImg = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout typeContentLay = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView valueTv = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_content);

		typeTv.setText(title);
		setIconBackground(tyepArrowImg, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
		contentLay.addView(view);

		// The all row takes position 0 and each entity takes 1, 2, ... in map order; with three
		// entities the state map becomes {0,1,2,3}, all false.
		int key = 0;
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		addFilterItem("AllEntities", LanguageManager.translate("all"),
				typeContentLay, key, type);// "全部"
		map.put(key, false);

		for (String keyStr : keyValueMap.keySet()) {
			map.put(++key, false);
			addFilterItem(keyStr, keyValueMap.get(keyStr), typeContentLay, key,
					type);
		}
		// Stored only after every row exists, so toggleItemChecked can look up any position; a
		// second call with the same type would replace it.
		checkedStates.put(type, map);

		// Tapping the section header shows or hides the checklist body.
		view.setOnClickListener(new ExpandToggleListener(typeContentLay,
				tyepArrowImg));
	}

	class ExpandToggleListener implements View.OnClickListener {
		/**
		 * Starts false, so the first tap shows the content and swaps the arrow to point up.
		 */
		private boolean expanded = false;
		private LinearLayout contentLayout;
		private ImageView arrowImg;

		public ExpandToggleListener(LinearLayout contentLayout,
				ImageView arrowImg) {
			this.contentLayout = contentLayout;
			this.arrowImg = arrowImg;
		}

		@Override
		public void onClick(View v) {
			if (expanded) {
				contentLayout.setVisibility(View.GONE);
				setIconBackground(arrowImg, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
				expanded = false;
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				setIconBackground(arrowImg, com.teldarel.font.IconFonts.IconGlyph.fa_angle_up);
				expanded = true;
			}
		}
	}

	/**
	 * 添加Item项
	 * 
	 * @param key
	 * @param value
	 * @param layout
	 */
	private void addFilterItem(final String key, final String value,
			LinearLayout layout, final int position, final String type) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.account_filter_item_view, null);
		TextView titleTv = (TextView) view
				.findViewById(R.id.account_filter_item_tv);
		ImageView btn = (ImageView) view
				.findViewById(R.id.account_filter_item_btn);

		titleTv.setText(value);
		setIconBackground(btn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);

		// The tag is key,label; updateSelection splits it on commas and compares the first part
		// with the key.
		view.setTag(key + "," + value);
		layout.addView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 更新状态
				updateSelection(v, key, position, type);
			}

		});

		// 更新Item视图
		Map<String, View> itemView = itemViews.get(type);
		// An existing non-empty map for this type is reused, so every row of one section ends up
		// in the same map.
		if (null == itemView || itemView.size() <= 0) {
			itemView = new HashMap<String, View>();
		}

		itemView.put(key, view);
		itemViews.put(type, itemView);
	}

	/**
	 * 更新状态
	 * 
	 * @param v
	 * @param key
	 */
	private void updateSelection(View v, final String key,
			final int position, String type) {
		// View根节点的Tag
		String[] ss = ((String) v.getTag()).split(",");
		String text = ss[1];

		// 根据列表获取字段
		Set<String> set = selectedValues.get(type);
		// The set starts fresh when it is absent or empty, and always when the all row (position
		// 0) is tapped, because that tap either fills it with every entity key or leaves it empty.
		if (null == set || set.size() <= 0 || 0 == position) {
			set = new HashSet<String>();
		}

		// The toggle result decides between adding and removing the key.
		if (ss[0].equals(key)) {
			boolean isChecked = toggleItemChecked(v, key, position, type);
			if (isChecked) {
				if (position != 0) {
					if (!set.contains(key)) {
						set.add(key);
					}
				} else {
					// The all row adds the entity keys themselves and never AllEntities, so the
					// list that is sent names only entities.
					for ( final String entityKey : entityMap.keySet()) {
						if (!set.contains(entityKey)) {
							set.add(entityKey);
						}
					}
				}
			} else {
				if (position != 0) {
					if (set.contains(key)) {
						set.remove(key);
					}
				} else {
					for ( final String entityKey : entityMap.keySet()) {
						if (set.contains(entityKey)) {
							set.remove(entityKey);
						}
					}
				}
			}
			selectedValues.put(type, set);
		}
	}

	/**
	 * 设置选中项并变更Item状态
	 * 
	 * @param v
	 * @param key
	 * @return
	 */
	private boolean toggleItemChecked(View v, String key, int position,
			String type) {
		// 判断状态
		ImageView btn = (ImageView) v.findViewById(R.id.account_filter_item_btn);
		// Reads and flips the stored flag for this row; the row must already be registered by
		// addFilterSection, or unboxing the missing flag throws.
		checked = checkedStates.get(type).get(position);
		if (!checked) {
			setIconBackground(btn, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
			checked = true;
			checkedStates.get(type).put(position, checked);
		} else {
			setIconBackground(btn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			checked = false;
			checkedStates.get(type).put(position, checked);
		}
		// 如果不是"全部"
		if (0 != position) {

			// When an entity row changes, the all row is brought in line with the rest.
			boolean allSelected = checkedStates.get(type).get(0);

			if (checked) {
				boolean isExistsUnselected = false;
				int i = 0;
				Map<Integer, Boolean> selectState = checkedStates.get(type);
				// Looks for any row, other than the first entry visited, that is still unchecked.
				for (Integer index : selectState.keySet()) {
					boolean state = selectState.get(index);
					if (i > 0 && !state) {
						isExistsUnselected = true;
					}
					i++;
				}

				// Example with three entities: checking row 3 while rows 1 and 2 are checked and
				// all is off takes the second branch and checks all; all is cleared if it is on
				// while another row is off.
				if (isExistsUnselected && allSelected) {
					ImageView img = (ImageView) itemViews.get(type)
							.get("AllEntities")
							.findViewById(R.id.account_filter_item_btn);
					setIconBackground(img, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
					checkedStates.get(type).put(0, false);

				} else if (!isExistsUnselected && !allSelected) {// 最后一项
					ImageView img = (ImageView) itemViews.get(type)
							.get("AllEntities")
							.findViewById(R.id.account_filter_item_btn);
					setIconBackground(img, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
					checkedStates.get(type).put(0, true);
				}
			} else {
				// Unchecking any entity row clears the all row.
				if (allSelected) {
					ImageView img = (ImageView) itemViews.get(type)
							.get("AllEntities")
							.findViewById(R.id.account_filter_item_btn);
					setIconBackground(img, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
					checkedStates.get(type).put(0, false);
				}
			}
		} else {
			// 如果是AllEntities，那么需要设置其它所有的Key
			int index = 1;
			// Walks the same map order as addFilterSection, so index 1, 2, ... matches each
			// entity's row and its stored flag.
			for ( String entityKey : entityMap.keySet()) {
				ImageView img = (ImageView) itemViews.get(type).get(entityKey)
						.findViewById(R.id.account_filter_item_btn);
				if (checked) {
					setIconBackground(img, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
					checkedStates.get(type).put(index, true);
				} else {
					setIconBackground(img, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
					checkedStates.get(type).put(index, false);
				}
				index++;
			}
		}

		// Returns the row's new state, which updateSelection uses to add or remove keys.
		return checked;
	}

	/**
	 * 配置字体图标状态
	 * 
	 * @param img
	 * @param obj
	 */
	private void setIconBackground(ImageView img, com.teldarel.font.IconFonts.IconGlyph obj) {
		com.teldarel.font.IconDrawable drawable = new com.teldarel.font.IconDrawable(this, obj);
		// Every icon gets the same colour, size 32 and alpha 200 of 255, so checked and unchecked
		// rows differ only by glyph.
		drawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);
		img.setBackgroundDrawable(drawable);
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The group fires only on a change, so selecting specify user again does not reopen the
		// picker; tapping the text view does that.
		changeOwningUserGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.turn_to_customer_activity_default_rb:
							isSpecifyUser = false;
							changeUserId = "";
							specifyUserTv.setText("");
							specifyUserTv.setVisibility(View.GONE);
							break;
						case R.id.turn_to_customer_activity_oneself_rb:
							isSpecifyUser = false;
							// Myself sends the logged-in user's id as the new owner.
							changeUserId = WiseApplication.getUserId();
							specifyUserTv.setText("");
							specifyUserTv.setVisibility(View.GONE);
							break;
						case R.id.turn_to_customer_activity_specify_user_rb:
							isSpecifyUser = true;
							// The id stays empty until the picker returns a contact; cancelling
							// leaves it empty.
							changeUserId = "";

							specifyUserTv.setVisibility(View.VISIBLE);

							Intent intent = new Intent(
									TurnToCustomerActivity.this,
									SelectAddressBookContactActivity.class);
							intent.putExtra("selectfromActivity",
									"TurnToCustomerActivity");
							intent.putExtra("selectParam", "SingleSelection");
							// Request code 1001 is the one onActivityResult checks.
							startActivityForResult(intent, 1001);
							break;
						}
					}
				});

		specifyUserTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TurnToCustomerActivity.this,
						SelectAddressBookContactActivity.class);
				intent.putExtra("selectfromActivity",
						"TurnToCustomerActivity");
				intent.putExtra("selectParam", "SingleSelection");
				startActivityForResult(intent, 1001);
			}

		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the isAssign section contributes; if nothing was chosen, an empty string is
				// sent.
				String relateEntities = "";
				for (String s : selectedValues.keySet()) {
					if ("isAssign".equals(s)) {
						StringBuffer sb = new StringBuffer();

						Set<String> ss = selectedValues.get(s);
						for (String str : ss) {
							sb.append(str);
							sb.append(",");
						}

						// Drops the trailing comma: a set {A, B} builds A,B, (in set order) and
						// ends as A,B.
						if (sb.length() > 1) {
							sb.delete(sb.length() - 1, sb.length());
						}

						relateEntities = sb.toString();
					}
				}
				submitSelection(relateEntities);
			}
		});
	}

	/**
	 * 接收指定用户返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes and cancelled results are ignored, so the current owner stays
		// unchanged.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			handleContactResult(data);
		}
	}

	/**
	 * 处理指定用户返回
	 * 
	 * @param data
	 */
	private void handleContactResult(Intent data) {
		// The picker returns a JSON list of contacts under the key list.
		String contactsListStr = data.getStringExtra("list");
		Gson gson = new Gson();
		List<ContactBean> contacts = gson.fromJson(contactsListStr,
				new TypeToken<List<ContactBean>>() {
				}.getType());

		String contactName;
		// Each contact overwrites the one before, so the last in the list wins; an empty list
		// leaves the owner id and the text unchanged.
		for (ContactBean contact : contacts) {
			changeUserId = contact.getUserId();// 指定用户id
			contactName = contact.getDisplayName();// 指定用户显示名
			specifyUserTv.setText(contactName);
		}
	}

	/**
	 * 转换为客户
	 * 
	 * @param relateEntities
	 */
	private void submitSelection(String relateEntities) {

		RequestParams params = new RequestParams();
		params.put("id", accountPoolId);
		params.put("changeUser", changeUserId);
		params.put("relateEntities", relateEntities);

		// On an error reply the message is shown and the screen stays open for another try; on
		// success the pool id goes back with RESULT_OK and the screen closes.
		HttpUtils.sendRequest("mobileAccountPool/retweet", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.isErrorResponse(content)) {
							ToastUtils.showToast(
									TurnToCustomerActivity.this,
									JsonUtils.getMessage(content));
						} else {
							ToastUtils
									.showToast(
											TurnToCustomerActivity.this,
											JsonUtils.getResultMessage(content,
													"success"));
							Intent intent = new Intent();
							intent.putExtra("accountPoolId", accountPoolId);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
	}
}
