/*
 * Shows the chat conversation list and connects the RongCloud IM client as soon as the screen is
 * created. onCreate wires the add button, then reads the token cached in AppSession preferences. A
 * missing token sends the user to MyLoginActivity; otherwise connect uses it. When the IM server
 * reports the token as incorrect, reacquireToken posts the user's id, name and portrait to the
 * server for a new token and connects again, falling back to the login screen if no token comes
 * back. A successful connection registers the message listeners held by RongCloudManager.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.popup.menu.listener.ItemClickListener;
import com.popup.menu.model.ActionItem;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Map;

public class ConversationListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = ConversationListActivity.class
			.getSimpleName();
	private ImageView addButton;
	/**
	 * Rebuilt on every add-button tap; the popup's click handler reads it by position to find the
	 * chosen title.
	 */
	private ArrayList<ActionItem> menuItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		initViews();
		// Runs after the views exist because a missing token calls finish; nothing happens at all
		// when AppSession has no instance.
		connectWithSavedToken();
	}

	private void initViews() {
		addButton = (ImageView) findViewById(R.id.conversation_list_add);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conversation_list_add:

			menuItems = new ArrayList<ActionItem>();

			menuItems.add(new ActionItem(LanguageManager
					.translate("startGroupChat"),
					R.drawable.de_btn_main_chat));
			menuItems.add(new ActionItem(LanguageManager
					.translate("addressBook"),
					R.drawable.de_btn_main_contacts));
			menuItems.add(new ActionItem(LanguageManager
					.translate("choiceGroup"),
					R.drawable.de_btn_main_groups));

			QuickActionPopup2.show(v.getContext(), v, null, menuItems,
					new ItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The choice is identified by comparing its translated title with
							// freshly translated keys, so if two keys translate to the same text,
							// the order of the checks below decides the branch.
							String selectedTitle = ConversationListActivity.this.menuItems
									.get(position).title;

							if (selectedTitle.equals(LanguageManager
									.translate("startGroupChat"))) {
								// The members are picked in the contacts screen, which starts the
								// group chat with them.
								Intent intent = new Intent(view.getContext(),
										RongContactsActivity.class);
								// "MultiSelection" makes RongContactsActivity show its done button
								// and let several contacts be toggled.
								intent.putExtra("selectParam", "MultiSelection");
								startActivity(intent);

							} else if (selectedTitle.equals(LanguageManager
									.translate("choiceGroup"))) {

							} else if (selectedTitle.equals(LanguageManager
									.translate("addressBook"))) {

							}

						}
					});

			break;
		}

	}

	private void connectWithSavedToken() {
		if (AppSession.getInstance() != null) {
			String cachedToken = AppSession.getInstance().getPreferences()
					.getString("DEMO_TOKEN", "default");
			if (cachedToken.equals("default")) {
				// Token 无效，返回登录页面。
				startActivity(new Intent(this, MyLoginActivity.class));
				finish();
			} else {
				connect(cachedToken);
			}
		}

	}

	/**
	 * 使用 Token 连接融云服务器。
	 */
	private void connect(String token) {

		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				Log.e(TAG, "---onTokenIncorrect--");
				// Each incorrect token triggers a fresh server request, and the reconnect there
				// uses the same callback. The cycle repeats until a token is accepted, the server
				// answers with an error, or no token is returned.
				reacquireToken();
			}

			@Override
			public void onSuccess(final String userId) {
				Log.i(TAG, "---onSuccess--" + userId);

				if (RongCloudManager.getInstance() != null) {
					RongCloudManager.getInstance().registerMessageListeners();
				}

			}

			@Override
			public void onError(final RongIMClient.ErrorCode errorCode) {
				Log.e(TAG, "---onError--" + errorCode);

			}
		});
	}

	/**
	 * 重新获取 Token 并再次连接。
	 */
	protected void reacquireToken() {

		// Name and portrait prefer the values cached in preferences and fall back to those held by
		// WiseApplication.
		String userPortraitUri = AppSession.getInstance()
				.getPreferences()
				.getString("DEMO_USER_PORTRAIT",
						WiseApplication.getUserAvatar());
		String userName = AppSession.getInstance().getPreferences()
				.getString("DEMO_USER_NAME", WiseApplication.getUserName());

		RequestParams params = new RequestParams();
		params.put("userId", WiseApplication.getUserId());
		params.put("userName", userName);
		params.put("portraitUri", userPortraitUri);

		HttpUtils.post("mobileApp/reacquireToken", params, new WiseResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isErrorResponse(response)) {
					
					startActivity(new Intent(ConversationListActivity.this, MyLoginActivity.class));
					finish();
					
				} else {
					Map map = JsonUtils.toMap(response);
					String token = (String) map.get("token");
					// A null or empty token is handled like an error response: the login screen
					// opens and this screen closes.
					if(token==null||token.equals("")){
						startActivity(new Intent(ConversationListActivity.this, MyLoginActivity.class));
						finish();
					}
					else{
						// Same handling as connect(), applied to the newly issued token.
						RongIM.connect(token, new RongIMClient.ConnectCallback() {

							@Override
							public void onTokenIncorrect() {
								Log.e(TAG, "---onTokenIncorrect--");
								reacquireToken();
							}

							@Override
							public void onSuccess(final String userId) {
								Log.i(TAG, "---onSuccess--" + userId);

								if (RongCloudManager.getInstance() != null) {
									RongCloudManager.getInstance().registerMessageListeners();
								}

							}

							@Override
							public void onError(final RongIMClient.ErrorCode errorCode) {
								Log.e(TAG, "---onError--" + errorCode);

							}
						});
					}
				}

			}
		});

	}
}
