/*
 * Lets the user choose people and, for each section, a set of related entity types, then hands the
 * choice back to the calling screen through setResult. On create it reads the intent extras and
 * asks the server for entity display names. When the reply arrives it drops three record types and
 * builds a checkbox section for sharing, plus one for assigning when isAssignRelated is set. Each
 * tap on a row goes through toggleItem, which calls updateCheckState to flip the icon and
 * checkStates before updating selectedValues for that section key. Picking people through the
 * contact picker (request 2040) fills shareAtEdit and ids, and submit joins everything into
 * comma-separated extras and finishes.
 */
package com.velnorel.android.activity.crm.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.ThrottledClickListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssignAndShareInitDataActivity extends BaseActivity {

	/**
	 * Read from the intent and sent as the only parameter of the entity query.
	 */
	private String entityName;
	/**
	 * Entity key to display label from the server, with the excluded types removed; null until the
	 * request succeeds.
	 */
	private Map<String, String> entityMap;
	/**
	 * Per section key ("isAssign" or "isShare"), row index to checked state; index 0 is the "all"
	 * row and 1..n follow the key order of entityMap in addSection.
	 */
	private Map<String, Map<Integer, Boolean>> checkStates = new HashMap<>();
	/**
	 * Scratch value holding the state last computed by updateCheckState, which also returns it.
	 */
	private boolean checked = false;
	private ImageView backButton;
	private LinearLayout sectionContainer;
	private TextView submitButton;
	/**
	 * Per section key, the entity keys currently checked; submit reads this to build the result
	 * strings.
	 */
	private Map<String, Set<String>> selectedValues = new HashMap<>();
	/**
	 * Per section key, the row view for each entity key plus "AllEntities", so other rows' icons
	 * can be repainted when one row changes.
	 */
	private Map<String, Map<String,View>> filterViews = new HashMap<>();
	private EditText shareAtEdit;
	private TextView titleText;
	private TextView companyText;
	private TextView noteText;
	private RadioGroup sendMessageGroup;
	private RadioButton sendYesButton;
	private RadioButton sendNoButton;
	private boolean hasSendMessage = false;
	/**
	 * Comma-joined user ids from the picker; stays empty until the picker returns a non-empty
	 * list.
	 */
	private String ids = "";
	/**
	 * Switches the labels, the picker mode, adds the assign section and adds the assign extra to
	 * the result.
	 */
	private boolean isAssignRelated = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_and_share_init_data_activity);
		sectionContainer = (LinearLayout) findViewById(R.id.assign_and_share_activity_content);
		sendMessageGroup = (RadioGroup) findViewById(R.id.assign_and_share_send_message_rg);
		sendYesButton = (RadioButton) findViewById(R.id.assign_and_share_send_message_yes_rb);
		sendNoButton = (RadioButton) findViewById(R.id.assign_and_share_send_message_no_rb);
        shareAtEdit = (EditText) findViewById(R.id.assign_and_share_init_data_activity_share_at_et);
		submitButton = (TextView) findViewById(R.id.assign_and_share_init_data_activity_phone_submit_btn);
		backButton = (ImageView) findViewById(R.id.account_home_page_back_img);
		titleText = (TextView) findViewById(R.id.assign_and_share_init_data_activity_top_title_tv);
		companyText = (TextView) findViewById(R.id.assign_and_share_init_data_activity_company_tv);
		noteText = (TextView) findViewById(R.id.assign_and_share_activity_note_title);

        entityName = getIntent().getStringExtra("entityName");
		isAssignRelated = getIntent().getBooleanExtra("isAssignRelated", false);

		// Without this flag the layout's default texts are kept.
		if (isAssignRelated) {
			submitButton.setText(LanguageManager.translate("assign"));
			titleText.setText(LanguageManager.translate("recordAllocation"));
			companyText.setText(LanguageManager.translate("assignTo"));
			noteText.setText(Html.fromHtml(LanguageManager.translate("assignShareTips")));
		}

        // The request is asynchronous, so sections appear only after it succeeds; submitting
        // earlier yields empty relation strings.
        loadEntityFilters();
		bindListeners();
	}

	private void bindListeners() {
		sendMessageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Other ids fall to default and leave hasSendMessage unchanged, so it stays false
				// unless "yes" is picked.
				switch (checkedId) {
					case R.id.assign_and_share_send_message_yes_rb:
						hasSendMessage = true;
						break;

					case R.id.assign_and_share_send_message_no_rb:
						hasSendMessage = false;
						break;

					default:
						break;
				}
			}
		});
		shareAtEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is tapped to open a picker instead of typing, so the soft keyboard is
				// dismissed first.
				hideKeyboard(view);
				Intent shareAtIntent=new Intent(AssignAndShareInitDataActivity.this, SelectAddressBookContactActivity.class);
				if (isAssignRelated) {
					shareAtIntent.putExtra("selectParam", "IsAssignSelect");
				} else {
					shareAtIntent.putExtra("selectParam", "MultiSelect");
				}
				shareAtIntent.putExtra("selectfromActivity", "EventActivity");
				// 2040 is the request code matched in onActivityResult.
				startActivityForResult(shareAtIntent, 2040);
			}
		});

		submitButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
                // Only the displayed names are checked; ids is filled in the same step that fills
                // this text.
                if (TextUtils.isEmpty(shareAtEdit.getText().toString())) {
                    Toast.makeText(AssignAndShareInitDataActivity.this, LanguageManager.translate("thePersonInChargeCanNotBeEmpty"), Toast.LENGTH_SHORT).show();
                } else {
                    String relationShareEntities = "";
                    String relationAssignEntities = "";
                    for (String key : selectedValues.keySet()) {
                        StringBuffer buffer = new StringBuffer();
                        for (String s : selectedValues.get(key)) {
                            buffer.append(s + ",");
                        }
                        // Removes the trailing comma; e.g. {"Account","Contact"} becomes
                        // "Account,Contact," and then "Account,Contact" (set iteration order). An
                        // empty set leaves an empty string.
                        if (buffer.length() > 1) {
                            buffer.delete(buffer.length() - 1, buffer.length());
                        }
                        // Any key other than "isAssign" is treated as the share section.
                        if ("isAssign".equals(key)) {
                            relationAssignEntities = buffer.toString();
                        } else {
                            relationShareEntities = buffer.toString();
                        }

                    }

					Intent intent = new Intent();
					intent.putExtra("ids", ids);
					intent.putExtra("hasSendMessage", hasSendMessage);
					intent.putExtra("relationShareEntities", relationShareEntities);
					// The assign string is only returned in assign mode; otherwise only the share
					// string is sent.
					if (isAssignRelated) {
						intent.putExtra("relationAssignEntities", relationAssignEntities);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AssignAndShareInitDataActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//sharePerson
		if (requestCode == 2040&&resultCode == Activity.RESULT_OK) {
			//共享人名单
			String ids = data.getStringExtra("list");
			Type type = new TypeToken<List<ContactBean>>() {
			}.getType();
			Gson gson = new Gson();
			// The "list" extra is a JSON array of contacts, parsed here with Gson.
			List<ContactBean> sharePersonList = gson.fromJson(ids, type);
			StringBuffer sharePersonIds = new StringBuffer();
			StringBuffer sharePersonDisplayNames = new StringBuffer();
			// A null or empty list leaves the earlier selection and ids as they were.
			if (sharePersonList != null && sharePersonList.size() > 0) {
				for (ContactBean contactBean : sharePersonList) {
					String id = contactBean.getUserId();
					String displayName = contactBean.getDisplayName();
					sharePersonIds.append(id + ",");
					sharePersonDisplayNames.append(displayName + ",");
				}
				// Trims the trailing comma from both strings; e.g. users u1 and u2 give "u1,u2,"
				// then "u1,u2".
				sharePersonIds.delete(sharePersonIds.length() - 1, sharePersonIds.length());
				sharePersonDisplayNames.delete(sharePersonDisplayNames.length() - 1, sharePersonDisplayNames.length());
				shareAtEdit.setText(sharePersonDisplayNames.toString());
				// The local ids variable shadows the field, so this. is needed to store the joined
				// user ids.
				this.ids = sharePersonIds.toString();
			}
		}
	}

	/**
	 * 获取实体名称显示名称
	 */
	private void loadEntityFilters() {
		RequestParams rp = new RequestParams();
		rp.add("entityName", entityName);
		HttpUtils.sendRequest("mobileApp/queryAllEntityies", rp, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// On an error reply only a toast is shown and no section is built.
				if (JsonUtils.hasError(content)) {
					ToastUtils.showToast(AssignAndShareInitDataActivity.this, JsonUtils.getErrorMessage(content, ""));
				} else {
					entityMap = JsonUtils.fromJson(content, new TypeToken<Map<String, String>>() {
					});

					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the key set.
					Iterator<String> it = entityMap.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();

						if ("EmailOutbox".equals(key)||"SmsOutbox".equals(key)||"CallRecord".equals(key)) {
							it.remove();
						}
					}
					// Added before the share section so it appears above it; both sections list
					// the same entityMap.
					if (isAssignRelated) {
						addSection(LanguageManager.translate("assignRelate"), entityMap, "isAssign");
					}

					addSection(LanguageManager.translate("shareRelate"), entityMap, "isShare");
				}
			}
		});
	}

	/**
	 * 给每一个section创建
	 *
	 * @param name           section名字
	 * @param relatedEntities 要添加的相关实体
	 */
	private void addSection(String name, Map<String, String> relatedEntities, final String key) {
		// Inflated without a parent; it is added to sectionContainer below.
		View filterSection = LayoutInflater.from(this).inflate(R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		TextView title = (TextView) filterSection.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) filterSection.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout layout = (LinearLayout) filterSection.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView s = (TextView) filterSection.findViewById(R.id.generic_filter_activity_type_content);
		title.setText(name);
		setIcon(arrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);

		sectionContainer.addView(filterSection);

		Map<Integer, Boolean> values = new HashMap<>();

		String allEntitiesName = "AllEntities";
		// The "all" row always takes index 0 and the key "AllEntities", which updateCheckState
		// looks up by name.
		addFilterItem(allEntitiesName, LanguageManager.translate("all"), layout, 0, key);

		values.put(0, false);

		int i = 1;
		// Indexes are given in keySet order; updateCheckState walks the same map in the same order
		// when "all" is toggled, so the map must not change after the sections are built.
		for (String entityName : relatedEntities.keySet()) {
			values.put(i, false);

			addFilterItem(entityName, relatedEntities.get(entityName), layout, i, key);

			i++;
		}

		checkStates.put(key, values);

		// Tapping the section header shows or hides its rows.
		filterSection.setOnClickListener(new FilterToggleListener(layout, arrow));
	}

	/**
	 * Each section gets its own instance, so the expanded flag is held per section and starts
	 * collapsed with a down arrow.
	 */
	class FilterToggleListener implements View.OnClickListener {
		private LinearLayout layout;
		private ImageView arrow;
		private boolean expanded = false;

		public FilterToggleListener(LinearLayout layout, ImageView arrow) {
			this.layout = layout;
			this.arrow = arrow;
		}

		@Override
		public void onClick(View view) {
			if (expanded) {
				layout.setVisibility(View.GONE);
				setIcon(arrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
				expanded = false;
			} else {
				layout.setVisibility(View.VISIBLE);
				setIcon(arrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_up);
				expanded = true;
			}
		}
	}

	private void addFilterItem(final String content, String label, LinearLayout layout, final int index, final String key) {

        //设置checkbox视图
        View res = LayoutInflater.from(this).inflate(R.layout.account_filter_item_view, null);
		TextView itemNameTv = (TextView) res.findViewById(R.id.account_filter_item_tv);
		ImageView check = (ImageView) res.findViewById(R.id.account_filter_item_btn);

		itemNameTv.setText(label);

		setIcon(check, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);

		// The tag is "key,label"; toggleItem splits it on commas and compares the first part to
		// content.
		res.setTag(content + "," + label);
		layout.addView(res);

		// The per-section view map is created on the first row and reused for the rest.
		Map<String, View> tempFilterView = filterViews.get(key);

		if (tempFilterView == null || tempFilterView.size() <= 0) {
			tempFilterView = new HashMap<>();
		}

		tempFilterView.put(content, res);

		filterViews.put(key, tempFilterView);

		res.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                toggleItem(view, content, index, key);
			}
		});
	}

	/**
	 * 选中或未选中某项
	 *
	 * @param v       当部件
	 * @param content 内容
	 */
	private void toggleItem(View v, String content, int index, String key) {
		String tag = (String) v.getTag();
		String value = tag.split(",")[1];

		Set<String> tempContent = selectedValues.get(key);

		// A fresh set is used when none exists or when the "all" row is tapped, so an "all" tap
		// rebuilds the selection from nothing.
		if (tempContent == null || tempContent.size() <= 0 || index == 0) {
            tempContent = new HashSet<>();
        }

		if (tag.split(",")[0].equals(content)) {
            // updateCheckState has already flipped the state and returns the new value, which
            // decides add or remove here.
            if (updateCheckState(v, content, index, key)) {
                if (index != 0) {
                    if (!tempContent.contains(content)) {
                        tempContent.add(content);
                    }
                } else {
                    // Checking "all" adds every entity key; unchecking it removes every key below.
                    for (String name : entityMap.keySet()) {
                        if (!tempContent.contains(name)) {
                            tempContent.add(name);
                        }
                    }
                }
            } else {
                if (index != 0) {
                    if (tempContent.contains(content)) {
                        tempContent.remove(content);
                    }
                } else {
                    for (String name : entityMap.keySet()) {
                        if (tempContent.contains(name)) {
                            tempContent.remove(name);
                        }
                    }
                }
            }

            // Stored even when empty, which submit turns into an empty string.
            selectedValues.put(key, tempContent);
        }
    }

	/**
	 * 更新选择按钮的视图状态
	 *
	 * @param v       当前项部件
	 * @param content 内容
	 * @return 是否已经被选中
	 */
	private boolean updateCheckState(View v, String content, int index, final String key) {
		ImageView checkBtn = (ImageView) v.findViewById(R.id.account_filter_item_btn);
		// Reads the state before the tap; the branch below stores its opposite.
		checked = checkStates.get(key).get(index);
		if (checked == false) {
			setIcon(checkBtn, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
			checked = true;
			checkStates.get(key).put(index, true);
		} else {
			setIcon(checkBtn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			checked = false;
			checkStates.get(key).put(index, false);
		}

		// A normal row: afterwards the "all" row is brought in line with the other rows.
		if (index != 0) {
			boolean flag = checkStates.get(key).get(0);
			if (checked == true) {
				boolean allSelected = true;
				Map<Integer, Boolean> temp = checkStates.get(key);
				int tempIndex = 0;
				// The first entry visited is not counted, relying on it being index 0; e.g. with
				// three entities and {1:true,2:true,3:true}, checking the last row leaves
				// allSelected true and checks "all".
				for (Integer i : temp.keySet()) {
					boolean state = temp.get(i);
					if (tempIndex > 0) {
						if (!state) {
							allSelected = false;
						}
					}
					tempIndex++;
				}

				if (allSelected && !flag) {
					ImageView allCheckBtn = (ImageView) filterViews.get(key).get("AllEntities").findViewById(R.id.account_filter_item_btn);
					setIcon(allCheckBtn, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
					checkStates.get(key).put(0, true);
				} else if (!allSelected && flag) {
					ImageView allCheckBtn = (ImageView) filterViews.get(key).get("AllEntities").findViewById(R.id.account_filter_item_btn);
					setIcon(allCheckBtn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
					checkStates.get(key).put(0, false);
				}
			} else {
				// Unchecking any single row also clears the "all" row if it was checked.
				if (flag) {
					ImageView allCheckBtn = (ImageView) filterViews.get(key).get("AllEntities").findViewById(R.id.account_filter_item_btn);
					setIcon(allCheckBtn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
					checkStates.get(key).put(0, false);
				}
			}
		} else {
			// The "all" row: every entity row is set to the new state, with indexes rebuilt from 1
			// in the same order addSection used.
			int i = 1;
			for (String name : entityMap.keySet()) {
				ImageView checkBtnItem = (ImageView) filterViews.get(key).get(name).findViewById(R.id.account_filter_item_btn);
				if (checked) {
					setIcon(checkBtnItem, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
					checkStates.get(key).put(i, true);
				} else {
					setIcon(checkBtnItem, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
					checkStates.get(key).put(i, false);
				}
				i++;
			}
		}
		return checked;
	}

	/**
	 * 设置字体图标
	 *
	 * @param view 显示字体图标的view
	 * @param code 图标类型码
	 */
	private void setIcon(ImageView view, com.teldarel.font.IconFonts.IconGlyph code) {
		// Each call builds a new drawable in dark gray, size 32, alpha 200 of 255, and sets it as
		// the view background.
		com.teldarel.font.IconDrawable backBtnIcon = new com.teldarel.font.IconDrawable(this, code);
		backBtnIcon.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);
		view.setBackgroundDrawable(backBtnIcon);
	}

	private void hideKeyboard(View view) {
		// Uses the tapped view's window token to close any open soft keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
