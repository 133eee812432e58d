/*
 * Manages the current user's quick phrases (QuickWord records) for one entity name: it lists them,
 * creates new ones, edits one at a time and deletes them through server requests. onCreate loads
 * up to 100 phrases from mobileApp/queryListView into contents, with a checkedStates list of
 * per-row flags that is handed to the list adapter. Row taps add or remove texts in
 * selectedContents and positionMap. Exactly one selection switches the create button into update
 * mode by setting editIndex and oldContent. Create, update and delete go to mobileApp/create or
 * mobileApp/quickWordOperate, and the local lists change only after a response with no error.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.crm.account.SelectTagActivityAllTagsListViewAdapter;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 @SuppressLint("ResourceAsColor")
public class ManageQuickWordActivity extends BaseActivity {

    private ImageView backImage;

    private ListView tagListView;

    private EditText contentEditText;

    private TextView createButton;

    private RelativeLayout deleteButton;

    private RelativeLayout clearButton;

    /**
     * Phrase texts shown in the list, in query order (newest first), with newly created phrases
     * appended at the end.
     */
    private List<String> contents;

    /**
     * Checked flag for each row, stored at the same index as its text in contents; this list is
     * passed to the adapter along with contents.
     */
    private List<Boolean> checkedStates;

    /**
     * Result of the most recent row tap. The tap handler writes it into checkedStates before
     * computing the new value, then writes it again afterwards.
     */
    private boolean checked;

    private SelectTagActivityAllTagsListViewAdapter adapter;

    private com.joanzapata.android.iconify.IconDrawable iconDrawable;

    /**
     * Texts of the rows currently selected, in tap order. It drives the delete button and decides
     * whether the screen is in update mode (exactly one entry).
     */
    private List<String> selectedContents;

    /**
     * Phrases that the loader looks up to decide whether a row starts checked.
     */
    private ArrayList<String> savedContents;
    
    /**
     * Index in contents of the phrase being edited, or -1 when the create button makes a new
     * phrase.
     */
    private int editIndex=-1;
    
    /**
     * Text of the phrase being edited, sent as "oldContent" with the update request; "" outside
     * update mode.
     */
    private String oldContent="";
    
    /**
     * Maps each selected text to the row position it had when tapped. A partial delete uses it to
     * uncheck rows that the server kept.
     */
    private Map<String, Integer> positionMap;
    
    /**
     * Taken from the "entityName" intent extra. It scopes the list query and is sent with every
     * create, update and delete.
     */
    private String entityName;
    
    /**
     * Receives every loaded phrase text, in the same order as contents.
     */
    private ArrayList<String> allContents;

    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.log("oncreate", "oncreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_quick_word_layout);

        // The lists are created before the request below is sent, because its callback fills them.
        checkedStates = new ArrayList<Boolean>();
        contents = new ArrayList<String>();
        selectedContents = new ArrayList<String>();
        savedContents = new ArrayList<String>();
        allContents = new ArrayList<String>();
        positionMap = new HashMap<String, Integer>();

        backImage = (ImageView) findViewById(R.id.manage_quick_word_activity_back_img);
        tagListView = (ListView) findViewById(R.id.select_tag_activity_all_tag_listview);

        backImage.setOnClickListener(this);
        
		Intent intent=getIntent();
		entityName=intent.getStringExtra("entityName");
        
        // quoteLiteral doubles single quotes so the entity name stays inside its quoted literal;
        // for example, O'Neil becomes 'O''Neil'. The user id is inserted as returned by
        // WiseApplication.
        String criteria = String.format(" entityName = '%s' and (createdBy='%s') order by createdOn desc ", quoteLiteral(entityName), WiseApplication.getUserId());
        RequestParams entityParams = new RequestParams();
        // Only the first page is requested, starting at result 0 and holding at most 100 phrases,
        // with only the "content" field.
        entityParams.put("firstResult", 0);
        entityParams.put("maxResults", 100);
        entityParams.put("entityName", "QuickWord");
        entityParams.put("fieldNames", "content");
        entityParams.put("criteria", criteria);

        HttpUtils.sendRequest("mobileApp/queryListView", entityParams,
                                              new WiseResponseHandler() {
                                                  @Override
                                                  public void onSuccess(String response) {
                                                      // On an error response the server's message is shown
                                                      // and no adapter is created.
                                                      if (JsonUtils.hasError(response)) {
                                                          Toast.makeText(ManageQuickWordActivity.this, JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();
                                                      } else {
                                                          List<Map<String, String>> maps = JsonUtils.parseQueryResult(response).getData();

                                                          if (maps.size() > 0) {
                                                              for (Map<String, String> map :maps) {
                                                                  contents.add(map.get("content"));
                                                                  allContents.add(map.get("content"));
                                                                  // A row starts checked only when its text is already
                                                                  // in savedContents, which keeps one flag per loaded
                                                                  // row.
                                                                  if(savedContents.contains(map.get("content"))){
                                                                  	checkedStates.add(true);
                                                                  }else{
                                                                  	checkedStates.add(false);
                                                                  }
                                                              }
                                                          }
                                                          
                                                          // The adapter exists only after this load succeeds.
                                                          // The clear handler checks it for null; the other
                                                          // handlers call it directly.
                                                          adapter = new SelectTagActivityAllTagsListViewAdapter(ManageQuickWordActivity.this, contents,checkedStates);
                                                          tagListView.setAdapter(adapter);
                                                          adapter.notifyDataSetChanged();
                                                      }
                                                  }
                                              });

        contentEditText = (EditText) findViewById(R.id.manage_quick_word_activity_new_content_edittext);
        createButton = (TextView) findViewById(R.id.manage_quick_word_activity_create_btn);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a translated toast and sends nothing.
                if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                    ToastUtils.showToast(ManageQuickWordActivity.this, com.velnorel.android.utils.i18n.LanguageManager.translate("shortcutPhraseCannotBeEmpty"));
                } else {
                	createButton.getText().toString();
        			// A value other than -1 means exactly one row was selected, so the typed text
        			// replaces oldContent on the server; otherwise a new phrase is created.
        			if (editIndex!=-1){
        				// content is captured as final so the callback stores exactly the text
        				// that was sent, even if the field changes meanwhile.
        				final  String content=contentEditText.getText().toString();
        				RequestParams params = new RequestParams();
        				params.put("action", "updataQuickWord");
        				params.put("entityName", entityName);
        				params.put("oldContent", oldContent);
        				params.put("content",content);
        				Log.i("TAG", "entityName:"+entityName+"----oldContent:"+oldContent+"-----content:"+content);
        				HttpUtils.sendRequest("mobileApp/quickWordOperate", params,
        						new WiseResponseHandler() {
        							@Override
        							@SuppressWarnings({"unchecked","serial" })
        							public void onSuccess(String response) {
        								if (JsonUtils.hasError(new String(response))) {
        									Toast.makeText(ManageQuickWordActivity.this,
        											JsonUtils.getErrorMessage(new String(response), ""),
        											Toast.LENGTH_SHORT).show();
        								} else {
        									// editIndex is checked again because clear, delete or
        									// another tap may have reset it while the request was
        									// pending.
        									if (editIndex!=-1){
                                                // The edited text replaces the row in place, so the
                                                // row keeps its position in the list.
                                                contents.set(editIndex, content);
                                                // The edited row is shown as unchecked, and its
                                                // old text is dropped from selectedContents and
                                                // positionMap.
                                                selectedContents.remove(oldContent);
                                                positionMap.remove(oldContent);
                                                checkedStates.set(editIndex, false);
                                                editIndex = -1;
                                                // The screen returns to create mode with the
                                                // translated "newAdd" label and an empty input.
                                                createButton.setText(com.velnorel.android.utils.i18n.LanguageManager.translate("newAdd"));
                                                contentEditText.setText("");
                                                oldContent = "";
        									}
                                            adapter.notifyDataSetChanged();
                                            contentEditText.setText("");
        								}
        							}
        						});
        			}else{      		
        				// A new phrase is sent as JSON entity data holding the text, applyToAll
        				// "1" and the entity name, under the server entity "QuickWord".
        				Map<String, String> quickWordMap = new HashMap<String, String>();     		
        				final  String content=contentEditText.getText().toString();
        				quickWordMap.put("content", content);
        				quickWordMap.put("applyToAll", "1");
        				quickWordMap.put("entityName", entityName);
        				
                        RequestParams reqParams = new RequestParams();
                        reqParams.put("entityName", "QuickWord");
                        reqParams.put("entityData", JsonUtils.toJson(quickWordMap));

                        HttpUtils.sendRequest("mobileApp/create", reqParams,
                                                              new WiseResponseHandler() {
                                                                  @Override
                                                                  public void onSuccess(String response) {
                                                                	 
                                                                      if (JsonUtils.hasError(new String(response))) {
                                                                          Toast.makeText(ManageQuickWordActivity.this,
                                                                                         JsonUtils.getErrorMessage(new String(response), ""),
                                                                                         Toast.LENGTH_SHORT).show();
                                                                      } else {
                                                                    	  // A text that is already listed is not appended
                                                                    	  // again, but a new unchecked flag is appended in
                                                                    	  // either case.
                                                                    	  if(!contents.contains(content)){
                                                                    		  contents.add(content);
                                                                    	  }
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

        deleteButton = (RelativeLayout) findViewById(R.id.manage_quick_word_activity_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs at least one selected phrase; otherwise a long toast asks for one.
                if (selectedContents.size() < 1) {
                    Toast.makeText(ManageQuickWordActivity.this, com.velnorel.android.utils.i18n.LanguageManager.translate("chooseAtLeastOneQuickPhrase"), Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageQuickWordActivity.this);
                    builder.setMessage(com.velnorel.android.utils.i18n.LanguageManager.translate("sureWantDeleteShortcutPhrase"));
                    builder.setTitle(com.velnorel.android.utils.i18n.LanguageManager.translate("tips"));
                    builder.setPositiveButton(com.velnorel.android.utils.i18n.LanguageManager.translate("btnConfirm"),
                                              new DialogInterface.OnClickListener() {
                                                  public void onClick(final DialogInterface dialog, int which) {
                                                      // The selected phrases are sent as one string joined by "@@@"
                                                      String content="";
                                                      // For selected texts "a", "b", "c": the first pass
                                                      // keeps "a", the second yields "a@@@b", the third
                                                      // "a@@@b@@@c". A single selection is sent unchanged.
                                                      for(String contentString:selectedContents){
                                                    	  if(content!=""){
                                                    		  contentString=content+"@@@"+contentString; 
                                                    	  }                     	  
                                                    	  content=contentString;
                                                      }
                                                      
                                                      RequestParams reqParams = new RequestParams();
                                                      reqParams.put("action", "deleteQuickWord");
                                                      reqParams.put("entityName", entityName);
                                                      // Deletes send an empty oldContent; the joined texts
                                                      // travel in "content".
                                                      reqParams.put("oldContent", "");
                                                      reqParams.put("content",content);

                                                      HttpUtils.sendRequest("mobileApp/quickWordOperate", reqParams,
                                              				new WiseResponseHandler() {
                                              					@Override
                                              					public void onSuccess(String response) {
                                              						if (JsonUtils.hasError(new String(
                                              								response))) {
                                              							Toast.makeText(
                                              									ManageQuickWordActivity.this,
                                              									JsonUtils.getErrorMessage(
                                              											new String(response),
                                              											""),
                                              									Toast.LENGTH_SHORT)
                                              									.show();
                                              						} else {
                                              							// On a "success" result every selected text is
                                              							// removed locally together with its flag. Each one
                                              							// is looked up by its current index, because earlier
                                              							// removals shift later rows.
                                              							if(JsonUtils.isResult(new String(response), "success")){
                                              								for (String string: selectedContents) {
                                                                            int index = contents.indexOf(string);
                                                                            if (index >= 0) {
                                                                                contents.remove(index);
                                                                                checkedStates.remove(index);
                                                                            }
                                                                        }
                                              							}else{
                                              								// Any other result is parsed as a JSON list of
                                              								// strings. Selected texts found in that list are
                                              								// removed locally; the others stay in the list.
                                              								List<String> conList=JsonUtils.fromJson(response, new TypeToken<List<String>>(){});
                                                                            // Kept rows are unchecked first, while the positions
                                                                            // stored in positionMap still match the rows; the
                                                                            // removals below would shift them.
                                                                            for (String string: selectedContents) {
                                                                            	if(!conList.contains(string)){
                                                                            		checkedStates.set(positionMap.get(string).intValue(), false);
                                                                            	}
                                                                            }
                                                                            for (String string: selectedContents) {
                                                                            	if(conList.contains(string)){
                                                                            		int index = contents.indexOf(string);
                                                                            		if (index >= 0) {
                                                                            			contents.remove(index);
                                                                                        checkedStates.remove(index);
                                                                            		}
                                                                            	}
                                                                            }
                                                                  }
                                                                  // On both result paths the selection, stored
                                                                  // positions and edit state are cleared, the create
                                                                  // label is restored, the list is refreshed and the
                                                                  // dialog is closed. removeAll with the list itself
                                                                  // empties it.
                                                                  selectedContents.removeAll(selectedContents);
                                                                  positionMap.clear();
                                                                  editIndex=-1;
                                                                  createButton.setText(com.velnorel.android.utils.i18n.LanguageManager.translate("newAdd"));
                                                                  contentEditText.setText("");
                                                                  oldContent="";
                                                                  adapter.notifyDataSetChanged();
                                                                  dialog.dismiss();   	
                                                              }
                                                         }
                                                      }); 
                                                  }
                                              });

                    builder.setNegativeButton(com.velnorel.android.utils.i18n.LanguageManager.translate("btnCancel"),
                                              new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      dialog.dismiss();
                                                  }
                                              });

                    builder.create().show();
                }
            }
        });

        clearButton = (RelativeLayout) findViewById(R.id.manage_quick_word_activity_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unchecks every row and leaves update mode locally; it sends nothing to the
                // server.
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, false);
                }

                selectedContents.removeAll(selectedContents);
                positionMap.clear();
                
                editIndex=-1;
                createButton.setText(com.velnorel.android.utils.i18n.LanguageManager.translate("newAdd"));
                contentEditText.setText("");
                oldContent="";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        

        contentEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });
        
        // The keyboard's Done action hides the soft keyboard and sends a create request for
        // non-empty text. This path does not look at editIndex.
        contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {  
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					if (!TextUtils.isEmpty(contentEditText.getText().toString())) {				
						Map<String, String> quickWordMap = new HashMap<String, String>();     		
		   				final  String content=contentEditText.getText().toString();
		   				quickWordMap.put("content", content);
		   				quickWordMap.put("applyToAll", "1");
		   				quickWordMap.put("entityName", entityName);
		   				
		                RequestParams reqParams = new RequestParams();
		                reqParams.put("entityName", "QuickWord");
		                reqParams.put("entityData", JsonUtils.toJson(quickWordMap));

		                HttpUtils.sendRequest("mobileApp/create", reqParams,
		                                                      new WiseResponseHandler() {
		                                                          @Override
		                                                          public void onSuccess(String response) {
		                                                        	 
		                                                              if (JsonUtils.hasError(new String(response))) {
		                                                                  Toast.makeText(ManageQuickWordActivity.this,
		                                                                                 JsonUtils.getErrorMessage(new String(response), ""),
		                                                                                 Toast.LENGTH_SHORT).show();
		                                                              } else {
		                                                            	  if(!contents.contains(content)){
		                                                            		  contents.add(content);
		                                                            	  }
		                                                            	  // Unlike the create button, this path marks the new
		                                                            	  // row checked, though its text is not added to
		                                                            	  // selectedContents or positionMap.
		                                                            	  checkedStates.add(true);
		                                                                  adapter.notifyDataSetChanged();
		                                                                  contentEditText.setText("");
		                                                              }
		                                                          }
		                                                      });
					}
					// Returning true consumes the Done action. Other editor actions return false,
					// so their default handling still runs.
					return true;
	             }else{
	             	return false;
	             }
	         }
	     });
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			ImageView sImg = (ImageView) view.findViewById(R.id.select_tag_activity_all_tags_listview_item_img);
    		    // The previous tap's value is written first; the same slot is set again below once
    		    // the new state of this row is known.
    		    checkedStates.set(position,checked);
    			adapter.notifyDataSetChanged();
    			// A row not yet selected gets the checked-square icon and is added with its
    			// position; a selected row gets the empty-square icon and is removed. Tapping row
    			// 2 "foo" twice adds "foo" -> 2 and then removes it.
    			if(!selectedContents.contains(contents.get(position))){
    				checked=true;
    				// The icon is drawn 18 dp in the dark-gray color resource with alpha 122 out
    				// of 255.
    				applyIcon(sImg, com.joanzapata.android.iconify.Iconify.IconValue.fa_check_square_o, R.color.third_dark_gray, 18, 122);
    				selectedContents.add(contents.get(position));
    				positionMap.put(contents.get(position), position);
    			}else{
    			    checked=false;
    			    applyIcon(sImg, com.joanzapata.android.iconify.Iconify.IconValue.fa_square_o, R.color.third_dark_gray, 18, 122);
                    selectedContents.remove(contents.get(position));
    			    positionMap.remove(contents.get(position));
    			}
    			checkedStates.set(position,checked);
				// Exactly one selection enters update mode with the translated "update" label and
				// fills the input. Zero or several selections restore the create label from a
				// string resource and clear the edit state.
				if(selectedContents.size()==1){
					createButton.setText(com.velnorel.android.utils.i18n.LanguageManager.translate("update"));
					// With one selection, selectedContents.get(0) may be an earlier row rather
					// than the one just clicked, and editIndex and oldContent follow that
					// remaining phrase.
					contentEditText.setText(selectedContents.get(0));
					// indexOf returns the first row holding that text, which becomes the row
					// replaced on update.
					editIndex=contents.indexOf(selectedContents.get(0));
                    oldContent=selectedContents.get(0);
					
				}else {
					createButton.setText(R.string.quick_word_activity_create_btn);
					contentEditText.setText("");
                    editIndex=-1;
                    oldContent="";
					
				}
    			adapter.notifyDataSetChanged();
    		}	
    	});
        
        // A long press asks for confirmation and then deletes just the pressed row on the server.
        tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ManageQuickWordActivity.this);
                builder.setMessage(com.velnorel.android.utils.i18n.LanguageManager.translate("sureWantDeleteShortcutPhrase"));
                builder.setTitle(com.velnorel.android.utils.i18n.LanguageManager.translate("tips"));
                builder.setPositiveButton(com.velnorel.android.utils.i18n.LanguageManager.translate("btnConfirm"),
                                          new DialogInterface.OnClickListener() {
                                              public void onClick(final DialogInterface dialog, int which) {
                                            	  // The long-press delete sends the text of the
                                            	  // long-pressed row.
                                            	  final String content=contents.get(position);
                                            	 
                                            	  RequestParams reqParams = new RequestParams();
                                            	  reqParams.put("action", "deleteQuickWord");
                                            	  reqParams.put("entityName", entityName);
                                            	  reqParams.put("oldContent", "");
                                            	  reqParams.put("content",content);
                                            
                                            	  HttpUtils.sendRequest("mobileApp/quickWordOperate", reqParams,
                                  				new WiseResponseHandler() {
                                  					@Override
                                  					public void onSuccess(String response) {
                                  						if (JsonUtils.hasError(new String(
                                  								response))) {
                                  							Toast.makeText(
                                  									ManageQuickWordActivity.this,
                                  									JsonUtils.getErrorMessage(new String(
                    														response), ""),
                                  									Toast.LENGTH_SHORT)
                                  									.show();
                                  						} else {
                                                              // The text at position is read before the row is
                                                              // removed, because removal shifts every later row
                                                              // down by one.
                                                              if(selectedContents.contains(contents.get(position))){
                                                                  selectedContents.remove(contents.get(position));
                                                              }
                                                              if(positionMap.containsKey(contents.get(position))){
                                                            	  positionMap.remove(contents.get(position));
                                                              }
                                                              // The text and its flag are removed at the same
                                                              // position, and update mode is left whatever was
                                                              // selected before.
                                                              contents.remove(position);
                                                              checkedStates.remove(position);
                                                              editIndex = -1;
                                                              createButton.setText(R.string.quick_word_activity_create_btn);
                                                              contentEditText.setText("");
                                                              oldContent = "";
                                                              adapter.notifyDataSetChanged();
                                                              dialog.dismiss();
                                  						}
                                  					}
                                            	  });
                                              }
                                          });

                builder.setNegativeButton(com.velnorel.android.utils.i18n.LanguageManager.translate("btnCancel"),
                                          new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.dismiss();
                                              }
                                          });

                builder.create().show();
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
        	
		});
    }

    /**
     * The back image is the only view in this class that registers the activity as its click
     * listener. After BaseActivity's handling, the screen finishes with the exit transition.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
        ActivityTransitions.applyExitTransition(this);
    }

    /**
     * Doubles every single quote for use inside a quoted criteria literal, so it's becomes it''s.
     * Null is returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a new IconDrawable for the given glyph, keeps it in iconDrawable (replacing any
     * previous one), and sets its color, size in dp and alpha from 0 to 255 before showing it in
     * the view.
     */
    @SuppressWarnings("deprecation")
	private void applyIcon(ImageView iconView, com.joanzapata.android.iconify.Iconify.IconValue iconCode, int iconColor, int size, int alpha) {
        iconDrawable = new com.joanzapata.android.iconify.IconDrawable(this, iconCode);

        iconDrawable.color(iconColor).sizeDp(size).setAlpha(alpha);
        iconView.setImageDrawable(iconDrawable);
    }

    @Override
    protected void onStop() {
        // Logs the lifecycle step, then defers to the base class.
        LogUtils.log("onStop", "onStop");

        super.onStop();
    }
}
