/*
 * Connects the Rong IM client with a token saved in the app session preferences. On success it
 * registers message listeners and puts a conversation list fragment into the main activity. If the
 * SDK reports the token as incorrect, a background thread posts to tokenHandler, which asks the
 * server for a new token and connects once more; a second rejection only shows a toast. The static
 * mainActivity, set by connectIm, is used by every later callback for toasts and fragment
 * transactions, so connectIm must run first.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongConnectHelper {
	private static MainGroupActivity mainActivity;
	
	public static void connectIm(Context context){
		 // The context must be a MainGroupActivity, or this cast throws ClassCastException; it is
		 // kept for callbacks that arrive after this method returns.
		 mainActivity = (MainGroupActivity) context;
		 
			// With no session instance, nothing happens: no connection attempt and no toast.
			if (AppSession.getInstance()!= null) {
				String token  = AppSession.getInstance().getPreferences().getString("DEMO_TOKEN", "default");
				// "default" is the fallback when no token is stored, so a missing token shows the
				// toast instead of connecting.
				if (token.equals("default")) {
					ToastUtils.showToast(mainActivity,LanguageManager.translate("unableToConnectToIMServer"));
				} else {
					//正常的IM链接
					connectWithToken(token);
				}
			}
	}
		
	/**
	 * 通过保存的im的token进而连接到融云
	 * @param token
	 */
	private static void connectWithToken(String token){
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				try {
					// The thread does no network work itself; it only posts a message, and
					// tokenHandler runs the token request on the handler's Looper thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
								//错误解决的途径之一。尝试重新获取服务器的token
								Message msg = tokenHandler.obtainMessage();
								// arg1 of 0 is the only value tokenHandler acts on.
								msg.arg1 = 0;
								tokenHandler.sendMessage(msg);
							}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSuccess(String userId) {
				//连接融云成功
				if (RongCloudManager.getInstance() != null) {
					// Listeners and the conversation list depend on RongCloudManager; with no
					// instance, the connection succeeds but no list is shown.
					RongCloudManager.getInstance().registerMessageListeners();
					showConversationList();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				//连接融云失败
			}
		});
	}
	/**
	 * token不正确时重新获取token
	 */
	static final Handler tokenHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Messages with any other arg1 are ignored.
            if (0 == msg.arg1) {
            	//错误  token重新获取连接
            	reacquireToken();
            }
        };
    };
    
    /**
     * 错误解决的途径之一，尝试重新获取服务器的token
     */
	protected static void reacquireToken() {
		// Stored portrait and name take priority, and WiseApplication values are used only when
		// the preference keys are absent.
		String userPortrait = AppSession.getInstance().getPreferences().getString("DEMO_USER_PORTRAIT", WiseApplication.getUserPortrait());
		String userName = AppSession.getInstance().getPreferences().getString("DEMO_USER_NAME", WiseApplication.getUserName());

		RequestParams params = new RequestParams();
		params.put("userId", WiseApplication.getUserId());
		params.put("userName", userName);
		params.put("portraitUri", userPortrait);

		HttpUtils.sendRequest("mobileApp/reacquireToken", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient", content);
						// An error response ends the recovery with a toast and no further retry.
						if (JsonUtils.isError(content)) {
							ToastUtils.showToast(mainActivity,LanguageManager.translate("unableToConnectToIMServer"));
						} else {
							final String token = JsonUtils.toMap(content).get("token");
							// A null or empty token is treated like an error, so RongIM.connect is
							// never called with one.
							if (token != null && !token.equals("")) {
								//connect  正常连接
								RongIM.connect(token, new RongIMClient.ConnectCallback() {
									@Override
									public void onTokenIncorrect() {
										ToastUtils.showToast(mainActivity,LanguageManager.translate("unableToConnectToIMServer"));
									}

									@Override
									public void onSuccess(String userId) {
										//连接融云服务
										if(RongCloudManager.getInstance()!=null){
											RongCloudManager.getInstance().registerMessageListeners();
											showConversationList();
										}
									}

									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {
										
									}
								});
							}else{
								ToastUtils.showToast(mainActivity,LanguageManager.translate("unableToConnectToIMServer"));
							}
						}
					}
				});
    }
    
    //填充会话列表
	private static void showConversationList() {
		
		ConversationListFragment fragment = new ConversationListFragment();
		fragment.setAdapter(new ConversationListAdapter(RongContext.getInstance()));
		
		Uri uri = Uri.parse("rong://" + mainActivity.getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
				.build();
		fragment.setUri(uri);
		FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace rather than add, so each successful connect swaps the fragment in
		// R.id.rong_content.
		transaction.replace(R.id.rong_content, fragment);
		// The connect callbacks arrive asynchronously, possibly after the activity has saved its
		// state; a plain commit would throw then, while this one goes ahead and accepts that the
		// change may be lost.
		transaction.commitAllowingStateLoss();
	}
}
