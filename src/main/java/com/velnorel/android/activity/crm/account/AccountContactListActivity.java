/*
 * Shows contacts and accounts as two pages of a ViewPager, each filled by paged requests to
 * "mobileApp/queryListView". onCreate sets up the title bar, the tabs and the contact page, and
 * starts the contact load. Only a successful first contact response builds the account page,
 * starts the account load and creates the pager. Pull-to-refresh and load-more from both lists
 * arrive at onRefresh and onLoadMore, which choose a list by currentPage. The request params,
 * offsets and data lists stay in fields between calls, and the create menu's camera capture is
 * completed in onActivityResult.
 */
package com.velnorel.android.activity.crm.account;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.PopMenu;
import com.velnorel.android.activity.crm.listview.SideBar;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.crm.account.AccountExpandableAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact and account list page
 */

public class AccountContactListActivity extends BaseActivity implements
		XExpandableListView.XExpandableListViewListener, XListView.XListViewListener {

	// Entity names, queried fields and criteria of the two lists
    private static String accountEntity = "Account";
	private static String contactEntity = "Contact";
	private static String accountFields = "accountName";
	private static String contactFields = "contactName" + "@@@" + "accountId"
			+ "@@@" + "mobilePhone";
	/**
	 * "(1=1)" is always true, so the criteria only add ordering by name; each response is sorted
	 * again on the client as well.
	 */
	private static String accountCriteria = "(1=1) order by accountName asc";
	private static String contactCriteria = "(1=1) order by contactName asc";

	private RelativeLayout titleLayout;
	private GradientDrawable contactTabBackground;
	private GradientDrawable accountTabBackground;
	private SideBar contactSideBar;
	private SideBar accountSideBar;
	private TextView fastPositionView;
	
	private DynamicListViewAdapter contactAdapter;
	private AccountExpandableAdapter accountAdapter; 

	private ImageView createButton;
	private PopMenu createMenu;
	private RelativeLayout accountTab;
	private TextView titleText;

	private View accountListLayout;
	private View contactListLayout;

	private XListView contactListView;
	private XExpandableListView accountListView;

	private ViewPager viewPager;
	private RelativeLayout contactTab;

	/**
	 * Passed to the search page as the "entity" extra; PageChangeListener switches it between the
	 * contact and account names.
	 */
	private String currentEntity = contactEntity;
	/**
	 * Decides which list onRefresh and onLoadMore serve; PageChangeListener and TabClickListener
	 * both write it.
	 */
	private int currentPage = 0; // contact page
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Account rows are replaced on refresh and appended to on load more; ContactItemClickListener
	 * looks up a group position by a row's index in this list.
	 */
	private List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	/**
	 * Contacts of each account keyed by accountId, as ContactItemClickListener reads it with
	 * data.get("accountId").
	 */
	private Map<String, List<Map<String, String>>> accountContacts = new HashMap<String, List<Map<String, String>>>();

	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	/**
	 * Delays every refresh and load-more request by 2000 ms.
	 */
	private Handler handler = new Handler();

	/**
	 * Each params object is built once in loadContacts or loadAccounts and reused, so later
	 * requests change only "firstResult".
	 */
	private RequestParams contactParams = new RequestParams();
	private RequestParams accountParams = new RequestParams();

	/**
	 * The offset moves by the page size per load more, giving requests at 0, 20, 40 and so on, and
	 * is reset to 0 on refresh.
	 */
	private int contactOffset = 0;
	private int contactPageSize = 20;

	private int accountOffset = 0;
	private int accountPageSize = 20;
	
	/**
	 * Row inserted into MediaStore before the camera starts; onActivityResult reads the picture's
	 * path from it.
	 */
	Uri accountcardUri=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_contact_list_activity);

		// Must run before initViews, because the side bars built there are given fastPositionView,
		// which this call looks up.
		initTitleBar();
		
		initTabs();
		
		initViews();
		
		initCreateMenu();

	}

	private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.account_contact_list_activity_title_layout_entity_name);
		titleText.setVisibility(View.VISIBLE);

		titleLayout = (RelativeLayout) findViewById(R.id.account_contact_list_activity_title_layout);
		ImageView searchButton = (ImageView) titleLayout
				.findViewById(R.id.account_contact_list_activity_title_layout_search_btn);
		ImageView backButton = (ImageView) titleLayout
				.findViewById(R.id.account_contact_list_activity_title_layout_back_btn);

		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Jump to the search page of the current entity
				Intent i = new Intent(v.getContext(),
						AccountContactSearchActivity.class);
				// The search page gets whichever entity the current page shows.
				i.putExtra("entity", currentEntity);
				v.getContext().startActivity(i);
			}
		});

		// Both side bars share this view to show the letter being touched.
		fastPositionView = (TextView) findViewById(R.id.account_contact_list_activity_fast_position_name);
	}

	private void initTabs() {
		contactTab = (RelativeLayout) findViewById(R.id.account_contact_list_activity_viewpager_title_contact);
		accountTab = (RelativeLayout) findViewById(R.id.account_contact_list_activity_viewpager_title_account);

		contactTabBackground = (GradientDrawable) getResources()
				.getDrawable(
						R.drawable.account_contact_list_activity_viewpager_title_left_label_bg_shape);
		accountTabBackground = (GradientDrawable) getResources()
				.getDrawable(
						R.drawable.account_contact_list_activity_viewpager_title_right_label_bg_shape);

		// The contact tab starts highlighted to match currentPage 0.
		highlightContactTab();

		// A single listener serves both tabs and tells them apart by the clicked view.
		TabClickListener tabClickListener = new TabClickListener();
		contactTab.setOnClickListener(tabClickListener);
		accountTab.setOnClickListener(tabClickListener);
	}

	private void initViews() {
		initContactView();
	}

	private void initContactView() {
		// Inflated with no parent; the ViewPager adapter adds it to the pager later as page 0.
		contactListLayout = getLayoutInflater()
				.inflate(
						R.layout.account_contact_list_activity_contact_list_layout_view,
						null);
		contactListView = (XListView) contactListLayout
				.findViewById(R.id.account_contact_list_activity_contact_listview);

		initContactSideBar();
		// Besides the contact data, a successful reply here also builds the account page and the
		// pager.
		loadContacts();
	}

	private void initAccountView() {
		accountListLayout = getLayoutInflater()
				.inflate(
						R.layout.account_contact_list_activity_account_list_layout_view,
						null);
		accountListView = (XExpandableListView) accountListLayout
				.findViewById(R.id.account_contact_list_activity_account_expandablelistview);

		initAccountSideBar();
		loadAccounts();
	}

	private void initViewPager() {
		// Page order fixes the meaning of positions: 0 is contacts and 1 is accounts, as used by
		// currentPage and PageChangeListener.
		pageViews.add(contactListLayout);
		pageViews.add(accountListLayout);

		viewPager = (ViewPager) findViewById(R.id.account_contact_list_activity_viewpager);

		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// The listener is set before setCurrentItem below, so jumping to page 1 also runs
		// onPageSelected, which highlights the account tab and updates currentPage, currentEntity
		// and the title.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		// The "page" extra picks the starting page; a missing or other value leaves the pager on
		// contacts.
		String from = this.getIntent().getStringExtra("page");
		
		if ("campany".equals(from)) {
            viewPager.setCurrentItem(1);
        }else if ("personal".equals(from)) {
        	viewPager.setCurrentItem(0);
        }
	}

	private void initContactSideBar() {
		contactSideBar = (SideBar) contactListLayout
				.findViewById(R.id.account_contact_list_activity_contact_list_sidebar);
		contactSideBar.setTextView(fastPositionView);
		contactSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
					
					public void onTouchingLetterChanged(String paramString) {
						// The touched letter's char code goes to the adapter; -1 means no row has
						// that section, and the list then stays where it is.
						final int c = paramString.charAt(0);
						int position = contactAdapter.getPositionForSection(c);
						if (position != -1) {
							contactListView.setSelection(position);
						}
					}
				});
	}

	private void initAccountSideBar() {
		accountSideBar = (SideBar) accountListLayout
				.findViewById(R.id.account_contact_list_activity_account_list_sidebar);
		accountSideBar.setTextView(fastPositionView);
		accountSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
					public void onTouchingLetterChanged(String paramString) {
						final char c = paramString.charAt(0);
						int position = accountAdapter.getPositionForSection(c);
						if (position != -1) {
							accountListView.setSelection(position);
						}
					}
				});
	}

	private void loadContacts() {

		// With both enabled, pull-down and pull-up on this list call onRefresh and onLoadMore of
		// this activity.
		contactListView.setPullRefreshEnable(true);
		contactListView.setPullLoadEnable(true);
		contactListView.setXListViewListener(this);
		

		// The first page is requested with offset 0 and size 20.
		contactParams.put("firstResult", String.valueOf(contactOffset));
		contactParams.put("maxResults", String.valueOf(contactPageSize));

		contactParams.put("entityName", contactEntity);
		contactParams.put("fieldNames", contactFields);
		contactParams.put("criteria", contactCriteria);

		HttpUtils.sendRequest(
				"mobileApp/queryListView", contactParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(final String response) {
					    // On an error reply the method returns after the toast, so neither the
					    // account page nor the pager is created.
					    if(JsonUtils.hasError(response)){
        					ToastUtils.showToast(AccountContactListActivity.this, JsonUtils.getErrorMessage(response, ""));
        					return;
					    }
						LogUtils.info("contactListData", response);
						DynamicListViewJsonEntity contactList = JsonUtils.parseListViewEntity(response);
						contacts = contactList.getData();
						Collections.sort(contactList.getData(), new FieldComparator("contactName"));
						
						// The adapter receives the parsed entity, a view prefix, the row layout,
						// the field it groups letters by and the id of its sort letter view.
						contactAdapter = new DynamicListViewAdapter(AccountContactListActivity.this, contactList, 
								"ContactDLV$", R.layout.account_contact_list_activity_contact_listview_item_view, "contactName", "ContactDLV$tvSortLetter");
						
						contactAdapter.setOnItemClickListener(new ItemClickListener() {
							public void onClick(View view, Map<String, String> data) {
								String id = data.get("contactId");
								String name = data.get("contactName");
								// In a contact row "accountId-value" holds the account id and
								// "accountId" holds the account's display name, so they go out as
								// the accountId and accountName extras.
								String accountId = data.get("accountId-value");
								String accountName = data.get("accountId");
								Intent i = new Intent(AccountContactListActivity.this, ContactHomePageActivity.class);
								i.putExtra("contactId", id);
								i.putExtra("contactName", name);
								i.putExtra("accountId", accountId);
								i.putExtra("accountName", accountName);
								i.putExtra("pageStatus", "READONLYPAGE");
								startActivity(i);
							}
						});
						
						contactListView.setAdapter(contactAdapter);
						
						// This is the only place the account page and pager get built; refreshes
						// go through onContactRefresh, not loadContacts, so they are not built
						// twice.
						initAccountView();
						initViewPager();
					}
				});
	}

	private void loadAccounts() {
		// Removes the default expand and collapse arrow from the groups.
		accountListView.setGroupIndicator(null);

		accountListView.setPullRefreshEnable(true);
		accountListView.setPullLoadEnable(true);
		accountListView.setXListViewListener(this);

		accountParams.put("firstResult", String.valueOf(accountOffset));
		accountParams.put("maxResults", String.valueOf(accountPageSize));

		accountParams.put("entityName", accountEntity);
		accountParams.put("fieldNames", accountFields);
		accountParams.put("criteria", accountCriteria);

		HttpUtils.sendRequest("mobileApp/queryListView",
				accountParams, new WiseResponseHandler() {
					@Override
					public void onSuccess(final String response) {
					    if(JsonUtils.hasError(response)){
        					ToastUtils.showToast(AccountContactListActivity.this, JsonUtils.getErrorMessage(response, ""));
        					return;
					    }
						LogUtils.info("response", response);
						DynamicAccountExpandableListViewJsonEntity accountList = JsonUtils.parseAccountExpandableEntity(response);
						accounts = accountList.getData();
						// Contacts come in the same reply as the accounts, keyed per account.
						accountContacts = accountList.getContacts();
						
						Collections.sort(accountList.getData(), new FieldComparator("accountName"));
						
						accountAdapter = new AccountExpandableAdapter(
								AccountContactListActivity.this,
								accountList, "AccountDLV$", R.layout.account_contact_list_activity_account_listview_item_view, 
								 "accountName", "AccountDLV$tvSortLetter");
						

						// Child listeners are keyed by view id name; tapping that view in an
						// account row toggles the account's contact group through
						// ContactItemClickListener.
						Map<String, ItemClickListener> itemClickListeners = new HashMap<String, ItemClickListener>();
						itemClickListeners.put("AccountDLV$account_contact_list_activity_account_list_contacts", new ContactItemClickListener());
						accountAdapter.setChildClickListeners(itemClickListeners);
						
						accountAdapter.setOnItemClickListener(new ItemClickListener() {
							public void onClick(View view, Map<String, String> data) {
								Intent i = new Intent(AccountContactListActivity.this, AccountHomePageActivity.class);
								i.putExtra("accountId", data.get("accountId"));
								i.putExtra("accountName", data.get("accountName"));
								i.putExtra("pageStatus", "READONLYPAGE");
								startActivity(i);
							}
						});
						
						accountListView.setAdapter(accountAdapter);
					}
				});

	}

	private void initCreateMenu() {
		createButton = (ImageView) findViewById(R.id.account_contact_list_activity_title_layout_create_btn);

		// The menu's item positions 0 to 3 map to the cases in itemListener, so order changes must
		// be made in both places.
		ArrayList<String> items = new ArrayList<String>() {
			{
				add(LanguageManager.translate("newAccount"));
				add(LanguageManager.translate("newAddContact"));
				add(LanguageManager.translate("businessCardScanning"));
				add(LanguageManager.translate("importAddressBook"));
			}
		};
		createMenu = new PopMenu(this, items, R.drawable.popmenuarrowright,
				-15, 2);

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: {
					Intent a = new Intent(AccountContactListActivity.this, AccountDetailActivity.class);
					a.putExtra("pageStatus", "NEWPAGE");
					startActivity(a);
					break;
				}
				case 1: {
					Intent c = new Intent(AccountContactListActivity.this, AccountContactCompositeCreateActivity.class);
					c.putExtra("pageStatus", "NEWPAGE");
					startActivity(c);
					break;
				}
				case 2:{
					// An empty ContentValues inserts a new image row; its URI is passed as
					// EXTRA_OUTPUT so the camera writes the photo there, and onActivityResult
					// later opens that row.
					ContentValues values = new ContentValues();
					accountcardUri = AccountContactListActivity.this.getContentResolver().insert(MediaStore.Images.Media.
							EXTERNAL_CONTENT_URI,values);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, accountcardUri);
					// Request code 0; onActivityResult checks only the result code.
					startActivityForResult(intent, 0);	
					
					break;
				}
				case 3: {
					Intent i = new Intent(
							AccountContactListActivity.this,
							SelectContactsToSendActivity.class);
					i.putExtra("selectString", "AccountContactListActivity");
					startActivity(i);
					break;
				}
				}
			}
		};
		createMenu.setOnItemClickListener(itemListener);
		createButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createMenu.show(v);
			}
		});
	}

	/**
	 * Stops both the refresh and the load-more indicator, whichever was running, and shows the
	 * current minute as the last refresh time.
	 */
	private void stopContactRefreshing() {
		contactListView.stopRefresh();
		contactListView.stopLoadMore();
		contactListView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	};

	/**
	 * Both lists report to this screen under the same names; the page shown (0 contacts, 1
	 * accounts) is the list that asked.
	 */
	@Override
	public void onRefresh() {
		if (currentPage == 0) {
			onContactRefresh();
		} else {
			onAccountRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (currentPage == 0) {
			onContactLoadMore();
		} else {
			onAccountLoadMore();
		}
	}

	public void onContactRefresh() {
		// Runs the reload 2000 ms later on the handler.
		handler.postDelayed(new Runnable() {
			public void run() {
				// 加载数据
				contactParams.remove("firstResult");
				contactOffset = 0;
				contactParams.put("firstResult",
						String.valueOf(contactOffset));
				HttpUtils.sendRequest(
						"mobileApp/queryListView", contactParams,
						new WiseResponseHandler() {
							@Override
							public void onSuccess(final String response) {
							    if(JsonUtils.hasError(new String(response))){
                				    ToastUtils.showToast(AccountContactListActivity.this, JsonUtils.getErrorMessage(response, ""));
                				    stopContactRefreshing();
                				    return;
                				}

								// Parsed with Gson straight into the list entity rather than
								// through JsonUtils as in the first load.
								DynamicListViewJsonEntity contactList = parseContactList(new String(response));
								contacts = contactList.getData();
								// The new page replaces the list, is sorted by name and then
								// handed to the adapter.
								Collections.sort(contacts, new FieldComparator("contactName"));
								
								contactAdapter.setNewData(contacts);

								// stop refreshing
								stopContactRefreshing();
							}
						});
			}
		}, 2000);
	}

	public void onContactLoadMore() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// 加载数据
				contactOffset += contactPageSize;
				contactParams.remove("firstResult");
				contactParams.put("firstResult",
						String.valueOf(contactOffset));
				HttpUtils.sendRequest(
						"mobileApp/queryListView", contactParams,
						new WiseResponseHandler() {
							@Override
							public void onSuccess(final String response) {
							    if(JsonUtils.hasError(new String(response))){
                				    ToastUtils.showToast(AccountContactListActivity.this, JsonUtils.getErrorMessage(response, ""));
                				    // Undoes the move after an error reply, so the next load more
                				    // asks for the same page again.
                				    contactOffset -= contactPageSize;
                				    stopContactRefreshing();
                				    return;
                				}

								DynamicListViewJsonEntity contactList = parseContactList(new String(response));
								// New rows are appended and the whole list is sorted again, so
								// they merge into name order instead of landing at the end.
								contacts.addAll(contactList.getData());
								Collections.sort(contacts, new FieldComparator("contactName"));
								
								contactAdapter.setNewData(contacts);
								
								// stop refreshing
								stopContactRefreshing();
							}
						});

			}
		}, 2000);

	}

	public void onAccountRefresh() {
		handler.postDelayed(new Runnable() {

			public void run() {
				// 加载数据
				accountParams.remove("firstResult");
				// Back to the first page, as in onContactRefresh.
				accountOffset = 0;
				accountParams.put("firstResult",
						String.valueOf(accountOffset));
				HttpUtils.sendRequest("mobileApp/queryListView",
						accountParams, new WiseResponseHandler() {
							@Override
							public void onSuccess(final String response) {
							    if(JsonUtils.hasError(new String(response))){
                				    ToastUtils.showToast(AccountContactListActivity.this, JsonUtils.getErrorMessage(response, ""));
                				    stopAccountRefreshing();
                				    return;
                				}
								
								DynamicAccountExpandableListViewJsonEntity accountList =  parseAccountList(new String(response));
								accounts = accountList.getData();
								accountContacts = accountList.getContacts();
								Collections.sort(accounts, new FieldComparator("accountName"));
								
								// On refresh the adapter receives only the new page's contacts
								// map. The accountContacts field is replaced by that map too.
								accountAdapter.setNewData(accounts, accountContacts);
								
								// Collapses every group so that expansion left from the old data
								// does not show on rows that now sit at those positions.
								for (int i = 0; i < accounts.size(); i++) {
									accountListView.collapseGroup(i);
								}

								// stop refreshing
								stopAccountRefreshing();

							}
						});
			}
		}, 2000);

	}

	public void onAccountLoadMore() {

		handler.postDelayed(new Runnable() {
			public void run() {
				// The same offset step and undo on error as onContactLoadMore, applied to
				// accounts.
				accountOffset += accountPageSize;
				accountParams.remove("firstResult");
				accountParams.put("firstResult",
						String.valueOf(accountOffset));
				HttpUtils.sendRequest(
						"mobileApp/queryListView", accountParams,
						new WiseResponseHandler() {
							@Override
							public void onSuccess(final String response) {
							    if(JsonUtils.hasError(new String(response))){
                				    ToastUtils.showToast(AccountContactListActivity.this, JsonUtils.getErrorMessage(response, ""));
                				    accountOffset -= accountPageSize;
                				    stopAccountRefreshing();
                				    return;
                				}

								DynamicAccountExpandableListViewJsonEntity accountList =  parseAccountList(new String(response));
								accounts.addAll(accountList.getData());
								// Merges the new page's contacts into the map; a key that repeats
								// takes the newer page's list.
								accountContacts.putAll(accountList.getContacts());
								Collections.sort(accounts, new FieldComparator("accountName"));
								
								accountAdapter.setNewData(accounts, accountContacts);

								// stop refreshing
								stopAccountRefreshing();

							}
						});

			}
		}, 2000);
	}

	/**
	 * The account counterpart of stopContactRefreshing.
	 */
	private void stopAccountRefreshing() {
		accountListView.stopRefresh();
		accountListView.stopLoadMore();
		accountListView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	private DynamicListViewJsonEntity parseContactList(String response) {
		// The TypeToken supplies the full type that Gson fills from the reply.
		Type type = new TypeToken<DynamicListViewJsonEntity>() {}.getType();
		
		return new Gson().fromJson(response, type);
	}
	
	private DynamicAccountExpandableListViewJsonEntity parseAccountList(String response) {
		Type type = new TypeToken<DynamicAccountExpandableListViewJsonEntity>() {}.getType();
		
		return new Gson().fromJson(response, type);
	}

	private void highlightContactTab() {
		// The selected tab is drawn gray and the other white; highlightAccountTab does the
		// reverse.
		contactTabBackground.setColor(Color.GRAY);
		contactTab.setBackgroundDrawable(contactTabBackground);

		accountTabBackground.setColor(Color.WHITE);
		accountTab.setBackgroundDrawable(accountTabBackground);
	}

	private void highlightAccountTab() {
		accountTabBackground.setColor(Color.GRAY);
		accountTab.setBackgroundDrawable(accountTabBackground);

		contactTabBackground.setColor(Color.WHITE);
		contactTab.setBackgroundDrawable(contactTabBackground);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		// This method will be invoked when a new page becomes selected.
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				highlightContactTab();
				break;

			case 1:
				highlightAccountTab();
				break;
			}

			// Saved after the highlight so that later refresh and load-more calls go to the page
			// now shown.
			currentPage = position;

			// The title and search entity follow the page: 0 means contacts, any other page
			// accounts.
			currentEntity = (currentPage == 0 ? contactEntity : accountEntity);
			titleText
					.setText(currentPage == 0 ? LanguageManager.translate("contact") : LanguageManager.translate("account"));

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Page Adapter for ViewPager
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Stays null when the constructor gets a null or empty list; otherwise it is the pageViews
		 * list itself, so its order sets page positions.
		 */
		List<View> views = null;

		public ViewPagerAdapter(List<View> views) {
			if (views == null || views.size() == 0) {
				LogUtils.error(
						"CustomizedPageAdapter",
						"Init error, no views!");
			} else {
				this.views = views;
			}
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its own View, since instantiateItem returns the view it adds.
			return view == object;
		}

		/**
		 * Return the correct page to display
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are inflated once and reused; this only attaches the stored view to the pager.
			container.addView(views.get(position));
			return views.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page view, which stays in the list for the next instantiateItem.
			container.removeView(views.get(position));
			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Contact and account tab click listener
	 */
	class TabClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The pager exists only after the first contact load succeeds, so tab taps before then
			// are ignored.
			if (viewPager == null) {
				return;
			}
			if (v.equals(contactTab)) {
				if (currentPage != 0) {
					// setCurrentItem then runs onPageSelected, which sets currentPage again and
					// also updates the highlight, the entity and the title.
					currentPage = 0;
					viewPager.setCurrentItem(currentPage);
				}
			}

			else if (v.equals(accountTab)) {
				if (currentPage != 1) {
					currentPage = 1;
					viewPager.setCurrentItem(currentPage);
				}
			}

		}
	}
	
	class ContactItemClickListener implements ItemClickListener {
		
		public void onClick(View view, Map<String, String> data) {
			// indexOf finds the group by map equality; if the tapped row is the third in accounts,
			// index is 2 and that group is toggled.
			int index = accounts.indexOf(data);
			
			// The account's contact list is looked up by its accountId; an empty list shows a
			// toast instead of expanding.
			if (accountContacts.get(data.get("accountId")).size() > 0) {
				if (accountListView.isGroupExpanded(index)) {
					accountListView.collapseGroup(index);
				} else {
					accountListView.expandGroup(index);
				}
			} else {
				// 没有数据
				ToastUtils.showToast(view.getContext(), LanguageManager.translate("noRelatedContact"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is taken to be the camera capture started from the create menu.
		if(resultCode == RESULT_OK) {
			
			// Opens the MediaStore row made before the capture, with all columns, and reads its
			// second column as the path handed to VCardInfoActivity.
			Cursor cursor = getContentResolver().query(accountcardUri, null,  
			        null, null, null);  
			cursor.moveToFirst(); 
			String path = cursor.getString(1);
			
			Intent intent=new Intent(AccountContactListActivity.this,VCardInfoActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	}

	
}
