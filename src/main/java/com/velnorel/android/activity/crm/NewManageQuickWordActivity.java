/*
 * Lets the current user manage the quick words kept for one entity name taken from the launching
 * intent. loadQuickWords fetches up to 100 of the user's words from the server, orders them by an
 * id list saved in shared preferences, and binds them to a drag-sortable list. The entities and
 * checkedStates lists line up by row index and both go to the adapter, while selectedContents and
 * selectedPositions track the ticked rows by content. Ticked rows can be deleted, or updated when
 * exactly one is ticked, and the create button and the keyboard's Done key send new words to the
 * server. Saving writes the list's current id order back to preferences and closes the screen.
 */
package com.velnorel.android.activity.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.crm.account.SelectManageQuickWordListViewAdapter;
import com.velnorel.android.model.crm.fresh.QuickWordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速语管理界面
 */
public class NewManageQuickWordActivity extends BaseActivity {

	/**
	 * Views are looked up in onCreate; adapter stays null until a load response without an error
	 * arrives, which is why the save and clear handlers check it.
	 */
	private ImageView backImage;
	private DragSortListView listView;
	private SelectManageQuickWordListViewAdapter adapter;
	private Button saveButton;
	private TextView createButton;
	private RelativeLayout clearLayout;
	private RelativeLayout deleteLayout;

	/**
	 * Holds a checked flag for the row of entities at the same index; the adapter receives both
	 * lists and reads them by position.
	 */
	private List<Boolean> checkedStates;
	private ArrayList<QuickWordEntity> entities;
	/**
	 * Contents of ticked rows in the order they were ticked; selectedPositions maps each of those
	 * contents to the row index it had when ticked, so two rows with the same content share one
	 * entry.
	 */
	private List<String> selectedContents;
	private Map<String, Integer> selectedPositions;
	/**
	 * Consulted while loading: a row starts checked only if its content is in this list.
	 */
	private ArrayList<String> checkedContents;
	private EditText contentEditText;
	/**
	 * Result of the last row tap: true when the tap ticked the row, false when it unticked it.
	 */
	private boolean selectedFlag;
	private IconDrawable iconDrawable;
	/**
	 * Row being updated, or -1 when the create button adds a new word; oldContent and
	 * editQuickWordId describe that row and are cleared along with it.
	 */
	private int editPosition = -1;
	private String oldContent = "";
	private String editQuickWordId = "";
	/**
	 * Gets the content of every loaded word, in the order the rows were built.
	 */
	private ArrayList<String> allContents;
	/**
	 * Read from the intent extra of the same name; it selects the server records, fills the
	 * request parameters and picks the preference file for the sort order.
	 */
	private String entityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.log("oncreate", "oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_manage_quick_word_layout);
		// The lists are created before loadQuickWords because its response fills entities and
		// checkedStates.
		checkedStates = new ArrayList<Boolean>();
		entities = new ArrayList<QuickWordEntity>();
		selectedContents = new ArrayList<String>();
		checkedContents = new ArrayList<String>();
		allContents = new ArrayList<String>();
		selectedPositions = new HashMap<String, Integer>();

		backImage = (ImageView) findViewById(R.id.new_manage_quick_word_activity_back_img);
		saveButton = (Button) findViewById(R.id.new_manage_quick_word_activity_save_btn);
		listView = (DragSortListView) findViewById(R.id.dslvList);
		// The activity's own onClick closes the screen with the exit transition.
		backImage.setOnClickListener(this);
		// The query is asynchronous, so the adapter, drop listener and drag support are set up
		// only when its response arrives; the handlers registered below can run before that.
		loadQuickWords();

		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				// Without an adapter there is no order to store, so the screen just closes.
				if (adapter == null) {
					finish();
					return;
				}
				// Items come back in the order shown after any drags.
				ArrayList<QuickWordEntity> sortEntities = adapter.getItems();
				StringBuffer stringBuffer = new StringBuffer();
				for (QuickWordEntity quickWordEntity : sortEntities) {
					// Each id gets a $$$ separator; for ids 7 and 9 the buffer is 7$$$9$$$.
					stringBuffer.append(quickWordEntity.getQuickWordId()+ "$$$");
				}
				// Cuts the trailing separator, so 7$$$9$$$ becomes 7$$$9 and 5$$$ becomes 5; with
				// no items the buffer stays empty, and loadQuickWords treats an empty stored
				// string as no saved order.
				if(stringBuffer.length()>3){
					stringBuffer.delete(stringBuffer.length()-3, stringBuffer.length());
				}
				// The order is written under the key "quickword" in the entity's sort
				// preferences; loadQuickWords reads the same key to rebuild the order on the next
				// visit.
				SharedPreferences sharedPreferences = getSharedPreferences(sortPreferencesName(), Context.MODE_PRIVATE); 
			    SharedPreferences.Editor editor = sharedPreferences.edit();
			    editor.putString("quickword", stringBuffer.toString());
			    // commit writes synchronously, so the order is stored before finish runs.
			    editor.commit();
				finish();
			}
			
		});
		contentEditText = (EditText) findViewById(R.id.new_manage_quick_word_activity_new_content_edittext);
		createButton = (TextView) findViewById(R.id.new_manage_quick_word_activity_create_btn);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and sends nothing.
				if (TextUtils.isEmpty(contentEditText.getText().toString())) {
					ToastUtils.showToast(NewManageQuickWordActivity.this,
							LanguageManager.translate("shortcutPhraseCannotBeEmpty"));
				} else {
					String buttonTextString = createButton.getText().toString();
					// editPosition is set only when the last row tap left exactly one word ticked,
					// so the typed text replaces that word instead of creating a new one.
					if (editPosition != -1) {
						final String content = contentEditText.getText()
								.toString();

						// The request carries no id; it names the word to change by entityName and
						// oldContent, the text held before editing.
						RequestParams params = new RequestParams();
						params.put("action", "updataQuickWord");
						params.put("entityName", entityName);
						params.put("oldContent", oldContent);
						params.put("content", content);
						Log.i("TAG", "entityName:"+entityName+"----oldContent:"+oldContent+"-----content:"+content);
						HttpUtils.sendRequest("mobileApp/quickWordOperate",
								params,
								new WiseResponseHandler() {
									@Override
									public void onSuccess(
											String resultStringData) {
										if (JsonUtils.hasError(new String(
												resultStringData))) {
											Toast.makeText(
													NewManageQuickWordActivity.this,
													JsonUtils.getErrorMessage(
															resultStringData,
															""),
													Toast.LENGTH_SHORT).show();
										} else {
											// On success the row keeps its id and takes the new
											// content, is unticked, and the screen leaves edit
											// mode with the selection cleared.
											if (editPosition != -1) {
												QuickWordEntity quickWordEntity = new QuickWordEntity();
												quickWordEntity
														.setQuickWordId(editQuickWordId);
												quickWordEntity
														.setContent(content);
												entities.set(editPosition,
														quickWordEntity);
												checkedStates
														.set(editPosition,
																false);
												editPosition = -1;
												createButton
														.setText(LanguageManager.translate("newAdd"));
												contentEditText.setText("");
												oldContent = "";
												editQuickWordId = "";
												selectedContents.clear();
												selectedPositions.clear();
											}
											adapter.notifyDataSetChanged();
											contentEditText.setText("");
										}
									}
								});
					} else {
						// New words are sent as a QuickWord record whose entityData JSON holds the
						// content, applyToAll set to 1 and the target entity name.
						Map<String, String> quickWordMap = new HashMap<String, String>();
						final String content = contentEditText.getText()
								.toString();
						quickWordMap.put("content", content);
						quickWordMap.put("applyToAll", "1");
						quickWordMap.put("entityName", entityName);

						RequestParams params = new RequestParams();
						params.put("entityName", "QuickWord");
						params.put("entityData",
								JsonUtils.toJson(quickWordMap));
						HttpUtils.sendRequest("mobileApp/create", params,
								new WiseResponseHandler() {
									@Override
									public void onSuccess(
											String resultStringData) {
										if (JsonUtils.hasError(new String(
												resultStringData))) {
											Toast.makeText(
													NewManageQuickWordActivity.this,
													JsonUtils.getErrorMessage(
															resultStringData,
															""),
													Toast.LENGTH_SHORT).show();
										} else {
											if (!entities.contains(content)) {
												// The new record's id is read from the entityId
												// field of the response.
												String quickWordId = JsonUtils.getString(
														resultStringData,
														"entityId");
												QuickWordEntity quickWordEntity = new QuickWordEntity();
												quickWordEntity
														.setQuickWordId(quickWordId);
												quickWordEntity
														.setContent(content);
												entities.add(quickWordEntity);
											}
											// The new row starts unticked and goes at the end of
											// the list.
											checkedStates.add(false);
											adapter.notifyDataSetChanged();
											contentEditText.setText("");
										}
									}
								});
					}

				}
			}
		});

		deleteLayout = (RelativeLayout) findViewById(R.id.new_manage_quick_word_activity_delete_btn);
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete needs at least one ticked row; otherwise only a toast is shown.
				if (selectedContents.size() < 1) {
					Toast.makeText(NewManageQuickWordActivity.this,LanguageManager.translate("chooseAtLeastOneQuickPhrase"),
							Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							NewManageQuickWordActivity.this);
					dialog.setMessage(LanguageManager.translate("sureWantDeleteShortcutPhrase"));
					dialog.setTitle(LanguageManager.translate("tips"));
					dialog.setPositiveButton(LanguageManager.translate("btnConfirm"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialogInterface,
										int which) {
									// Joins the ticked contents with @@@ in tick order: for a, b,
									// c the loop gives a, then a@@@b, then a@@@b@@@c; a single
									// content is sent unchanged.
									String contentTag = "";
									for (String content : selectedContents) {
										if (contentTag != "") {
											content = contentTag + "@@@"
													+ content;
										}
										contentTag = content;
									}

									RequestParams params = new RequestParams();
									params.put("action", "deleteQuickWord");
									params.put("entityName", entityName);
									// Deletion uses the quickWordOperate endpoint with an empty
									// oldContent and the joined contents.
									params.put("oldContent", "");
									params.put("content", contentTag);
									HttpUtils
											.sendRequest("mobileApp/quickWordOperate",
													params,
													new WiseResponseHandler() {
														@Override
														public void onSuccess(
																String resultStringData) {
															if (JsonUtils
																	.hasError(new String(
																			resultStringData))) {
																Toast.makeText(NewManageQuickWordActivity.this,JsonUtils.getErrorMessage(resultStringData,""),	Toast.LENGTH_SHORT).show();
															} else {
																// A response with a success key removes every ticked
																// row.
																boolean hasSuccess = JsonUtils
																		.hasKey(
																				new String(
																						resultStringData),
																				"success");
																if (hasSuccess) {
																	// Positions come from selectedPositions, the indexes
																	// recorded when each row was ticked.
																	List<Integer> positions = new ArrayList<Integer>();
																	for (String content : selectedContents) {
																		positions.add(selectedPositions
																				.get(content));
																	}
																	// remove from the highest position down so earlier removals don't shift later ones
																	Collections.sort(positions, Collections.<Integer>reverseOrder());
																	// The loop variable is an unboxed int, so remove
																	// deletes by index from both lists; an Integer
																	// variable would call remove(Object) instead.
																	for (int position : positions) {
																		entities.remove(position);
																		checkedStates
																				.remove(position);
																	}
																} else {
																	// Otherwise the body is parsed as a JSON list of
																	// contents: ticked rows whose content is not in it
																	// are unticked and kept, and ticked rows whose
																	// content is in it are removed.
																	List<String> failed = JsonUtils
																			.fromJson(
																					resultStringData,
																					new TypeToken<List<String>>() {
																					});
																	for (String content : selectedContents) {
																		if (!failed
																				.contains(content)) {
																			checkedStates
																					.set(selectedPositions
																							.get(content),
																							false);
																		}
																	}
																	List<Integer> positions = new ArrayList<Integer>();
																	for (String content : selectedContents) {
																		if (failed
																				.contains(content)) {
																			positions.add(selectedPositions
																					.get(content));
																		}
																	}
																	Collections.sort(positions, Collections.<Integer>reverseOrder());
																	for (int position : positions) {
																		entities.remove(position);
																		checkedStates
																				.remove(position);
																	}
																}
																// After either branch the selection and edit mode
																// are reset; an error response leaves them
																// unchanged.
																selectedContents
																		.removeAll(selectedContents);
																selectedPositions
																		.clear();
																editPosition = -1;
																createButton
																		.setText(LanguageManager.translate("newAdd"));
																contentEditText
																		.setText("");
																oldContent = "";
																editQuickWordId = "";
																adapter.notifyDataSetChanged();
																dialogInterface.dismiss();
															}
														}
													});
								}
							});

					dialog.setNegativeButton(LanguageManager.translate("btnCancel"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
				}
			}
		});

		clearLayout = (RelativeLayout) findViewById(R.id.new_manage_quick_word_activity_clear_btn);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticks every row and leaves edit mode without contacting the server.
				for (int i = 0; i < checkedStates.size(); i++) {
					checkedStates.set(i, false);
				}
				selectedContents.removeAll(selectedContents);
				selectedPositions.clear();
				editPosition = -1;
				createButton.setText(LanguageManager.translate("newAdd"));
				contentEditText.setText("");
				oldContent = "";
				editQuickWordId = "";
				// The adapter is null until a load succeeds.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		contentEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the Done action is handled; for any other action the method returns
						// false so the default handling runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// Hides the soft keyboard before sending.
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
							// Unlike the create button, this path always creates a new word, even
							// while a row is selected for update, and sends nothing for empty
							// text.
							if (!TextUtils.isEmpty(contentEditText.getText()
									.toString())) {

								Map<String, String> quickWordMap = new HashMap<String, String>();
								final String content = contentEditText
										.getText().toString();
								quickWordMap.put("content", content);
								quickWordMap.put("applyToAll", "1");
								quickWordMap.put("entityName", entityName);

								RequestParams params = new RequestParams();
								params.put("entityName", "QuickWord");
								params.put("entityData",
										JsonUtils.toJson(quickWordMap));
								HttpUtils.sendRequest("mobileApp/create", params,
										new WiseResponseHandler() {
											@Override
											public void onSuccess(
													String resultStringData) {
												if (JsonUtils.hasError(new String(resultStringData))) {
													Toast.makeText(NewManageQuickWordActivity.this,JsonUtils.getErrorMessage(resultStringData,""),Toast.LENGTH_SHORT).show();
												} else {
													if (!entities
															.contains(content)) {
														String quickWordId = JsonUtils
																.getString(resultStringData,	"entityId");
														QuickWordEntity quickWordEntity = new QuickWordEntity();
														quickWordEntity.setQuickWordId(quickWordId);
														quickWordEntity.setContent(content);
														entities.add(quickWordEntity);
													}
													// The new row is flagged checked in checkedStates
													// only; selectedContents and selectedPositions are
													// not changed.
													checkedStates.add(true);
													adapter.notifyDataSetChanged();
													contentEditText.setText("");
												}
											}
										});
							}
							// Done is reported as handled even when the text was empty.
							handled = true;
						}
						return handled;
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// IMG is the tapped row's checkbox icon, updated directly here as well as through
				// the adapter.
				ImageView IMG = (ImageView) view
						.findViewById(R.id.new_select_tag_activity_all_tags_listview_item_img);
				checkedStates.set(position, selectedFlag);
				adapter.notifyDataSetChanged();
				// Rows are told apart by content, so tapping a row whose content is already ticked
				// in another row counts as an untick.
				if (!selectedContents.contains(entities.get(position).getContent())) {
					selectedFlag = true;
					setIcon(IMG, Iconify.IconValue.fa_check_square_o,
							R.color.third_dark_gray, 18, 122);
					selectedContents.add(entities.get(position).getContent());
					selectedPositions.put(entities.get(position).getContent(), position);
				} else {
					selectedFlag = false;
					setIcon(IMG, Iconify.IconValue.fa_square_o,
							R.color.third_dark_gray, 18, 122);
					selectedContents.remove(entities.get(position).getContent());
					selectedPositions.remove(entities.get(position).getContent());
				}
				checkedStates.set(position, selectedFlag);
				// With exactly one ticked word the screen enters edit mode: the text box shows
				// that word and editPosition points at its row. With none or several it returns to
				// create mode.
				if (selectedContents.size() == 1) {
					createButton.setText(LanguageManager.translate("update"));
					contentEditText.setText(selectedContents.get(0));
					editPosition = selectedPositions.get(selectedContents.get(0));
					oldContent = entities.get(editPosition).getContent();
					editQuickWordId = entities.get(editPosition).getQuickWordId();
				} else {
					createButton.setText(LanguageManager.translate("newAdd"));
					contentEditText.setText("");
					editPosition = -1;
					oldContent = "";
					editQuickWordId = "";
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Called by the list when a dragged row is dropped; the move itself is left to the adapter,
	 * and a drop on the same position does nothing.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				QuickWordEntity quickWordEntity = adapter.getItem(from);
				adapter.insert(quickWordEntity, from, to);
			}
		}
	};

	private void loadQuickWords() {
		
		entityName  = getIntent().getStringExtra("entityName");
		// Lists the current user's words for this entity name, newest first; escapeLiteral doubles
		// any single quote in the name so it stays inside its quoted literal.
		String criteria = String.format(" entityName = '%s' and (createdBy='%s') order by createdOn desc ", escapeLiteral(entityName), WiseApplication.getUserId());
		

		final RequestParams params = new RequestParams();
		// Only the first 100 matching words are fetched.
		params.put("firstResult", 0);
		params.put("maxResults", 100);
		params.put("entityName", "QuickWord");
		params.put("fieldNames", "content");
		params.put("criteria", criteria);

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String resultStringData) {
						if (JsonUtils.hasError(resultStringData)) {
							Toast
									.makeText(
											NewManageQuickWordActivity.this,
											JsonUtils.getErrorMessage(
													resultStringData, ""),
											Toast.LENGTH_SHORT).show();
						} else {
							List<Map<String, String>> result = JsonUtils
									.parseListViewData(resultStringData)
									.getData();
							// The adapter is built after this block even when no words came back,
							// so an empty list is still bound.
							if (result.size() > 0) {
								// This file choice matches sortPreferencesName, where Save writes
								// the order: Task, Feed and Approval have their own files and any
								// other name uses QuickWordSort.
								SharedPreferences sharedPreferences = getSharedPreferences("QuickWordSort",
										Context.MODE_PRIVATE);
								if("Task".equals(entityName))
								{
									sharedPreferences = getSharedPreferences("TaskQuickWordSort",
											Context.MODE_PRIVATE);
								}
								else if("Feed".equals(entityName))
								{
									sharedPreferences = getSharedPreferences("FreshQuickWordSort",
											Context.MODE_PRIVATE);
								}
								else if("Activity".equals(entityName)){
									sharedPreferences = getSharedPreferences("QuickWordSort",
											Context.MODE_PRIVATE);
								}
								else if("Approval".equals(entityName)){
									sharedPreferences = getSharedPreferences("ApprovalQuickWordSort",
											Context.MODE_PRIVATE);
								}
								String sortQuickWord = sharedPreferences.getString("quickword", "");
								 
								if(sortQuickWord !=null && sortQuickWord.length()>0)
								{
									// $ is a regex anchor, so each one is escaped to split on the
									// literal $$$ separator.
									String [] str=sortQuickWord.split("\\$\\$\\$");
									// Saved ids come first in their saved order, then rows missing
									// from the saved list follow in the server's newest-first
									// order: saved 3$$$1 with server ids 5, 3, 1 gives rows 3, 1,
									// 5. A saved id the server no longer returns adds nothing.
									for(int i=0;i<str.length;i++){
										for (Map<String, String> map : result) {
											String quickWordId = map.get("quickWordId");
											String content = map.get("content");
											if(str[i].equals(quickWordId)){
												QuickWordEntity quickWordEntity = new QuickWordEntity();
												quickWordEntity.setQuickWordId(quickWordId);
												quickWordEntity.setContent(content);
												entities.add(quickWordEntity);
												allContents.add(content);
												// 判断是否已选择
												if (checkedContents.contains(content)) {
													checkedStates.add(true);
												} else {
													checkedStates.add(false);
												}
											}
										}
									}
									for (Map<String, String> map : result) {
										String quickWordId = map.get("quickWordId");
										String content = map.get("content");
										if(!Arrays.asList(str).contains(quickWordId)){
											QuickWordEntity quickWordEntity = new QuickWordEntity();
											quickWordEntity.setQuickWordId(quickWordId);
											quickWordEntity.setContent(content);
											entities.add(quickWordEntity);
											allContents.add(content);
											// 判断是否已选择
											if (checkedContents.contains(content)) {
												checkedStates.add(true);
											} else {
												checkedStates.add(false);
											}
										}
									}
								}
								else{
									// With no saved order the rows follow the server's order.
									for (Map<String, String> map : result) {
										QuickWordEntity quickWordEntity = new QuickWordEntity();
										quickWordEntity.setQuickWordId(map.get("quickWordId"));
										quickWordEntity.setContent(map.get("content"));
										entities.add(quickWordEntity);
										allContents.add(map.get("content"));
										// 判断是否已选择
										if (checkedContents.contains(map.get("content"))) {
											checkedStates.add(true);
										} else {
											checkedStates.add(false);
										}
									}
								}
							}
							// Runs only when the response has no error; after an error the adapter
							// stays null and the list stays empty.
							adapter = new SelectManageQuickWordListViewAdapter(
									NewManageQuickWordActivity.this, entities,
									checkedStates);
							listView.setAdapter(adapter);
							listView.setDropListener(dropListener);
							// Dragging is turned on only once data is bound.
							listView.setDragEnabled(true);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * backImage is the only view in this class given this listener, so it acts as the back button.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
		ActivityTransitions.applyExitTransition(this);
	}

	/**
	 * Doubles each single quote, so it's becomes it''s; null stays null, which String.format in
	 * loadQuickWords writes as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the preference file that holds the sort order for the current entity name.
	 */
	private String sortPreferencesName() {
		// Activity, any other name and a null name all fall through to QuickWordSort, because
		// equals is called on the literal.
		if ("Task".equals(entityName)) {
			return "TaskQuickWordSort";
		} else if ("Feed".equals(entityName)) {
			return "FreshQuickWordSort";
		} else if ("Approval".equals(entityName)) {
			return "ApprovalQuickWordSort";
		}
		return "QuickWordSort";
	}

	private void setIcon(ImageView imageView, Iconify.IconValue iconCode, int color,
			int size, int alpha) {
		// Each call builds a new drawable and keeps it in iconDrawable, replacing the previous
		// one; size is in dp, and the alpha of 122 is on Drawable's 0 to 255 scale, so the icon is
		// about half opaque.
		iconDrawable = new IconDrawable(this, iconCode);
		iconDrawable.color(color).sizeDp(size).setAlpha(alpha);
		imageView.setImageDrawable(iconDrawable);
	}

	@Override
	protected void onStop() {
		// Only logs before passing on to the superclass.
		LogUtils.log("onStop", "onStop");
		super.onStop();
	}

}
