/*
 * Lets the user pick tags for a record of the entity named by the "entityName" extra, and returns
 * them as a comma-separated string. Tags passed in the "tags" extra become removable chips in a
 * flow layout. A "queryTag" request fills a list of every known tag. Clicking a list row, typing a
 * tag or deleting a chip each keep the chips and the list's selection flags in step. On confirm,
 * any selected tag the server did not return is first sent with "createTag", and result code 2005
 * is set only after that succeeds. A long press on a list row asks the server whether the tag may
 * be deleted, confirms with a dialog and then sends "deleteTag".
 */
package com.velnorel.android.activity.crm.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.crm.account.SelectTagActivityAllTagsListViewAdapter;
import com.velnorel.android.model.ResultFieldBean;
import com.velnorel.android.model.ResultRecordBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.FlowLayout;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SelectTagActivity extends BaseActivity {

	private ImageView backImage;
	private Button allTagsButton;
	private EditText addTagEditText;
	private TextView addTagButton;
	private RelativeLayout confirmButton;
	private RelativeLayout cancelButton;

	private FlowLayout selectedTagsLayout;
	private ListView allTagsListView;

	private SelectTagActivityAllTagsListViewAdapter allTagsAdapter;

	/**
	 * Tags shown as chips, in the same order as the children of selectedTagsLayout. removeTagView
	 * and TagDeleteClickListener rely on position i here matching child i of the layout.
	 */
	private ArrayList<String> selectedTags;
	/**
	 * Every tag shown in the list. isSelectedList holds one flag per entry at the same index, and
	 * both lists are handed to the adapter, so any add or remove must change both.
	 */
	private ArrayList<String> allTags;
	private ArrayList<String> initialTags;
	/**
	 * Tags returned by the server query. Confirm treats any selected tag outside this list as new
	 * and sends it for creation.
	 */
	private ArrayList<String> loadedTags;
	private List<Boolean> isSelectedList;
	private String entityName;
	private boolean lastSelected;
	/**
	 * True until the tag query succeeds. While true, addTagView leaves allTags alone, because the
	 * query callback builds it and marks tags that are already chips.
	 */
	private boolean tagsPending = true;
	
	private IconDrawable iconDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.log("oncreate", "oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_tag_activity_layout);
		loadedTags = new ArrayList<String>();
		initialTags = new ArrayList<String>();
		selectedTags = new ArrayList<String>();
		allTags = new ArrayList<String>();
		isSelectedList = new ArrayList<Boolean>();

		backImage = (ImageView) findViewById(R.id.event_tag_back_img);
		selectedTagsLayout = (FlowLayout) findViewById(R.id.select_tag_activity_selected_tags_container_layout);
		allTagsListView = (ListView) findViewById(R.id.select_tag_activity_all_tag_listview);

		backImage.setOnClickListener(this);

		// get intent data we need
		Intent intent = getIntent();
		// The extra is comma-separated, so "vip,north" becomes two chips, and a null or empty
		// extra adds none. These chips exist before the query returns, so its callback can flag
		// them as selected.
		String tags = intent.getStringExtra("tags");
		if (!TextUtils.isEmpty(tags)) {
			String[] tagsTemp = tags.split(",");
			for (String temp : tagsTemp) {
				initialTags.add(temp);
				addTagView(selectedTagsLayout, temp);
			}
		}
		entityName = intent.getStringExtra("entityName");

		// request all the tags of the entityName
		RequestParams queryTagParams = new RequestParams();
		queryTagParams.put("action", "queryTag");
		queryTagParams.put("entityName", entityName);
		HttpUtils.sendRequest("mobileApp/tagOperate",
				queryTagParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						LogUtils.d("SelectTagActivity::quertTag", response);

						// The server reports a bad action with this text in the body. In that case
						// the list gets no adapter and tagsPending stays true.
						if (response.contains("tagOperate::action error")) {
							LogUtils.d("SelectTagActivity::quertTag",
									"queryTag error");
						} else {
							List<ResultRecordBean> rrbList = JsonUtils
									.parseResultRecords(response);
							Iterator<ResultRecordBean> it = rrbList.iterator();
							while (it.hasNext()) {
								// Each record contributes the value of its "tagName" field. A
								// record without one leaves tagStr empty and is skipped, so
								// allTags and isSelectedList grow together.
								String tagStr = "";
								List<ResultFieldBean> rfbList = it.next()
										.getFields();
								Iterator<ResultFieldBean> fieldIt = rfbList
										.iterator();
								while (fieldIt.hasNext()) {
									ResultFieldBean rfb = fieldIt.next();
									if (rfb.getFieldName().equals("tagName")) {
										tagStr = (String) rfb.getValue();
									}
								}
								if (!tagStr.equals("")) {
									allTags.add(tagStr);
									loadedTags.add(tagStr);
									// A tag counts as selected here if it has a chip: passed in by
									// the caller or typed while the query was pending.
									if (selectedTags.contains(tagStr)) {
										isSelectedList.add(true);
									} else {
										isSelectedList.add(false);
									}
								}
								
							}
							LogUtils.d("allTagList.size()-----isSelected.size()",
									allTags.size() + "-----"
											+ isSelectedList.size());
							// The adapter is created only here, which is why the listeners that
							// notify it check for null first.
							allTagsAdapter = new SelectTagActivityAllTagsListViewAdapter(
									SelectTagActivity.this, allTags,
									isSelectedList);
							allTagsListView.setAdapter(allTagsAdapter);
							allTagsAdapter.notifyDataSetChanged();

							tagsPending = false;
						}

					}
				});

		allTagsButton = (Button) findViewById(R.id.select_tag_activity_all_tags_btn);
		addTagEditText = (EditText) findViewById(R.id.select_tag_activity_add_tag_edittext);
		addTagButton = (TextView) findViewById(R.id.select_tag_activity_add_tag_btn);

		addTagButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast. Other input goes through addTypedTag so the list
				// flags stay aligned.
				if (TextUtils.isEmpty(addTagEditText.getText().toString())) {
					ToastUtils.showToast(SelectTagActivity.this,
							LanguageManager.translate("cannotAddEmptyTag"));
				} else {
					addTypedTag(addTagEditText.getText().toString());
					addTagEditText.setText("");
				}
			}
		});

		confirmButton = (RelativeLayout) findViewById(R.id.select_tag_activity_comfirm_btn);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With chips "a","b","c" and only "a" loaded, rv becomes "a,b,c" and newTagsSB
				// becomes "b,c" once the trailing commas are cut. With no chips both stay empty,
				// and "tags" comes back as an empty string.
				StringBuilder rv = new StringBuilder();
				StringBuilder newTagsSB = new StringBuilder();
				Iterator<String> it = selectedTags.iterator();
				while (it.hasNext()) {
					String temp = it.next();
					rv.append(temp);
					rv.append(",");
					if (!loadedTags.contains(temp)) {
						newTagsSB.append(temp).append(",");
					}
				}
				if (rv.length() > 0) {
					rv.delete(rv.length() - 1, rv.length());
				}
				if (newTagsSB.length() > 0) {
					newTagsSB.delete(newTagsSB.length() - 1, newTagsSB.length());
					// create new tags if it contains unsaved tags
					RequestParams createTagParams = new RequestParams();
					createTagParams.put("action", "createTag");
					createTagParams.put("entityName", entityName);
					createTagParams.put("tags", newTagsSB.toString());
					final String tempTags = rv.toString();
					// The result is set only when creation succeeds. On error a toast shows the
					// server's message and the screen stays open.
					HttpUtils.sendRequest("mobileApp/tagOperate", createTagParams, new WiseResponseHandler() {

								@Override
								public void onSuccess(String response) {
									LogUtils.log("response", response);
									if (JsonUtils.hasError(response)) {
										String errMsg = JsonUtils.getErrorMessage(response, "");
										ToastUtils.showToast(SelectTagActivity.this, errMsg);
										LogUtils.d("SelectTagActivity::createTag", "create tags error");
									} else {
										Intent ivt = new Intent();
										ivt.putExtra("tags", tempTags);
										ivt.putExtra("entityName", entityName);
										setResult(2005, ivt);
										finish();
										ActivityTransitions.applyExitTransition(SelectTagActivity.this);
									}
								}
							});
				} else {
					// return the selected tags to the caller
					Intent ivt = new Intent();
					ivt.putExtra("tags", rv.toString());
					ivt.putExtra("entityName", entityName);
					setResult(2005, ivt);
					finish();
					ActivityTransitions.applyExitTransition(SelectTagActivity.this);
				}
			}
		});

		cancelButton = (RelativeLayout) findViewById(R.id.select_tag_activity_cancel_btn);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller gets no tags back.
				finish();
				ActivityTransitions.applyExitTransition(SelectTagActivity.this);
			}
		});

		allTagsButton.setOnClickListener(new android.view.View.OnClickListener() {
			// isAppear belongs to this listener. The first click makes history_tag_list visible,
			// the next hides it, and later clicks keep alternating.
			boolean isAppear = true;

			@Override
			public void onClick(View v) {
				View view = findViewById(R.id.history_tag_list);

				if (isAppear) {
					view.setVisibility(View.VISIBLE);
					isAppear = isAppear ? false : true;
				} else {
					view.setVisibility(View.INVISIBLE);
					isAppear = isAppear ? false : true;
				}
			}
		});

		addTagEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A tag is committed when the text ends with an ASCII or full-width comma, so
				// "north," adds "north". Clearing the field calls this watcher again with empty
				// text, which the isEmpty check ignores.
				if (!TextUtils.isEmpty(s)
						&& (s.toString().endsWith(",") || s.toString().endsWith(
								"，"))) {
					if (s.toString().equals(",") || s.toString().equals("，")) {
						ToastUtils
								.showToast(SelectTagActivity.this, LanguageManager.translate("cannotAddEmptyTag"));
						addTagEditText.setText("");
					} else {
						CharSequence cs = s.subSequence(0, s.length() - 1);
						addTypedTag(cs.toString());
						addTagEditText.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		addTagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action is consumed: it hides the keyboard and adds any non-empty
				// text. Other actions return false so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					if (!TextUtils.isEmpty(addTagEditText.getText().toString())) {
						addTypedTag(addTagEditText.getText().toString());
						addTagEditText.setText("");
					}

					return true;
				}
				return false;
			}
		});

		allTagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The row icon is updated at once for feedback. The same state is then stored in
				// isSelectedList, which the adapter was given.
				ImageView img = (ImageView) view
						.findViewById(R.id.select_tag_activity_all_tags_listview_item_img);
				// Whether the row counts as selected is decided by whether its tag is a chip, and
				// a click toggles it.
				if (!selectedTags.contains(allTags.get(position))) {
					addTagView(selectedTagsLayout, allTags.get(position));
					lastSelected = true; // true means selected ; false
											// means unselected
					setIconDrawable(img, IconGlyph.fa_check_square_o, R.color.third_dark_gray, 18, 122);
				} else {
					removeTagView(selectedTagsLayout, allTags.get(position));
					lastSelected = false;
					setIconDrawable(img, IconGlyph.fa_square_o, R.color.third_dark_gray, 18, 122);
				}
				isSelectedList.set(position, lastSelected);
				allTagsAdapter.notifyDataSetChanged();
			}
		});

		allTagsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// first to check whether could delete the tag
				RequestParams canDeleteTagParams = new RequestParams();
				canDeleteTagParams.put("action", "isCanDeleteTag");
				canDeleteTagParams.put("entityName", entityName);
				canDeleteTagParams.put("tag", allTags.get(position));
				HttpUtils.sendRequest(
						"mobileApp/tagOperate",
						canDeleteTagParams, new WiseResponseHandler() {

							@Override
							public void onSuccess(String response) {
								LogUtils.log("response", response);
								if (JsonUtils.hasError(response)) {
									LogUtils.d("SelectTagActivity::deleteTag",
											"can delete tag error");
									ToastUtils.showToast(SelectTagActivity.this,
											JsonUtils.getErrorMessage(response, ""));
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SelectTagActivity.this);
									builder.setMessage(LanguageManager.translate("sureToDeleteTheTag"));
									builder.setTitle(LanguageManager.translate("tips"));
									builder.setPositiveButton(LanguageManager.translate("btnConfirm"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														int pos) {
													// Uses the position captured at the long press, so
													// the tag is read from allTags when the user
													// confirms.
													final String tag = allTags.get(position);
													RequestParams deleteTagParams = new RequestParams();
													deleteTagParams.put("action",
															"deleteTag");
													deleteTagParams.put("entityName",
															entityName);
													deleteTagParams.put("tag", tag);

													HttpUtils.sendRequest(
															"mobileApp/tagOperate",
															deleteTagParams,
															new WiseResponseHandler() {

																@Override
																public void onSuccess(
																		String response) {
																	if (JsonUtils
																			.hasError(response)) {
																		LogUtils.d(
																						"SelectTagActivity::deleteTag",
																						"delete tag error");
																		ToastUtils.showToast(SelectTagActivity.this, JsonUtils.getErrorMessage(response, ""));
																	} else {
																		// The chip is removed first if the tag is selected.
																		// Then the entry and its flag are removed at the
																		// same index, so allTags and isSelectedList keep
																		// equal length.
																		if (selectedTags.contains(allTags.get(position))) {
																			removeTagView(selectedTagsLayout,allTags.get(position));
																		}
																		allTags.remove(position);
																		isSelectedList.remove(position);
																		allTagsAdapter.notifyDataSetChanged();
																		dialog.dismiss();
																	}
																}
															});
												}
											});
									builder.setNegativeButton(LanguageManager.translate("btnCancel"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int pos) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							}
						});
				// Returning true consumes the long click.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered to this activity as listener in onCreate. Its click
		// closes the screen without setting a result.
		super.onClick(v);
		finish();
		ActivityTransitions.applyExitTransition(this);
	}
	
	/**
	 * Set the IconDrawable for ImageView
	 * 
	 * @param iv ImageView
	 * @param ic IconGlyph
	 * @param color int
	 * @param dps int
	 * @param alpha int
	 * 
	 */
	private void setIconDrawable(ImageView iv, IconGlyph ic, int color, int dps,
			int alpha) {
		// Each call builds a new drawable and keeps it in iconDrawable, replacing the previous
		// one.
		iconDrawable = new IconDrawable(this, ic);
		iconDrawable.setColorRes(color).setSize(dps).setAlpha(alpha);
		iv.setImageDrawable(iconDrawable);
	}

	private void addTagView(FlowLayout parentLayout, String tag) {
		// A duplicate only shows a toast and adds nothing, so selectedTags never holds the same
		// tag twice.
		if (selectedTags.contains(tag)) {
			ToastUtils.showToast(this, LanguageManager.translate("thisTagAlreadyExists"));
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(
					R.layout.select_tag_activity_tag_item, null);
			TextView tagContent = (TextView) layout
					.findViewById(R.id.tag_content);
			ImageView tagDeleteBtn = (ImageView) layout
					.findViewById(R.id.delete_tag_btn);
			tagContent.setText(tag);
			tagDeleteBtn.setOnClickListener(new TagDeleteClickListener());
			// The tag is appended at the same position as its chip, keeping selectedTags aligned
			// with the layout children.
			selectedTags.add(tag);
			// Once the list is loaded, a tag not yet in it is appended to allTags. addTypedTag
			// detects this by the size change and adds the matching flag.
			if (!tagsPending) {
				if (!allTags.contains(tag)) {
					allTags.add(tag);
				}
			}
			parentLayout.addView(layout);
		}
	}

	/**
	 * Adds a typed tag and keeps isSelectedList in step with allTags.
	 */
	private void addTypedTag(String tag) {
		// The size is compared before and after the call. Growth means addTagView appended a new
		// list entry, so a true flag is appended. Otherwise an existing entry, if any, is marked
		// true. Before the query finishes, indexOf finds nothing and only the chip is added.
		int oldSize = allTags.size();
		addTagView(selectedTagsLayout, tag);
		if (allTags.size() > oldSize) {
			isSelectedList.add(true);
		} else {
			int index = allTags.indexOf(tag);
			if (index >= 0) {
				isSelectedList.set(index, true);
			}
		}
		if (allTagsAdapter != null) {
			allTagsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		LogUtils.log("onStop", "onStop");
		super.onStop();
	}

	private void removeTagView(FlowLayout parentLayout, String tag) {
		if (selectedTags.contains(tag)) {
			// The view index is read from selectedTags before the tag is removed from it. This
			// depends on the two staying aligned. A tag that is not a chip is ignored.
			parentLayout.removeViewAt(selectedTags.indexOf(tag));
			selectedTags.remove(tag);
		}
	}

	/**
	 * Attached to each chip's delete button. The button's grandparent is taken as the chip view
	 * added to selectedTagsLayout, so its child index is also the tag's index in selectedTags.
	 */
	class TagDeleteClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			View rl = (View) v.getParent().getParent();
			int index = selectedTagsLayout.indexOfChild(rl);
			String tempTag = selectedTags.get(index);
			selectedTagsLayout.removeViewAt(index);
			selectedTags.remove(index);
			// the tag may not be in the list of all tags yet
			int allTagsIndex = allTags.indexOf(tempTag);
			if (allTagsIndex >= 0) {
				// Only the flag is cleared. The tag stays in allTags and can be selected again
				// from the list.
				isSelectedList.set(allTagsIndex, false);
			}
			if (allTagsAdapter != null) {
				allTagsAdapter.notifyDataSetChanged();
			}
		}
	}
}
