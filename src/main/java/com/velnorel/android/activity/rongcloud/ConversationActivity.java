package com.velnorel.android.activity.rongcloud;

import android.os.Bundle;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;

/**
 * The chat's conversation screen: RongIM.startConversation opens it with the view intent
 * rong://<package>/conversation/<type>?targetId=..&title=..; the SDK's conversation fragment in its
 * layout reads the conversation from that intent.
 */
public class ConversationActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
	}
}
