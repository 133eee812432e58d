// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// ConversationFragment: one conversation, named by its rong://<package>/conversation/<type>?targetId=.. URI: its
// messages (a text message's text, any other kind a line naming it), an input box and a send button; what is
// typed goes to the chat server as a text message, and what the server delivers into it shows at once.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends DispatchResultFragment {
	private Conversation.ConversationType type;
	private String targetId;
	private ArrayAdapter<String> adapter;
	private final Handler main = new Handler(Looper.getMainLooper());

	private final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
		@Override
		public boolean onReceived(final Message message, int left) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (adapter != null && message.getConversationType() == type && message.getTargetId().equals(targetId)) {
						refresh();
					}
				}
			});
			return false;
		}
	};

	@Override
	protected void initFragment(Uri uri) {
		if (uri == null) {
			return;
		}
		for (Conversation.ConversationType each : Conversation.ConversationType.values()) {
			if (each.getName().equals(uri.getLastPathSegment())) {
				type = each;
			}
		}
		targetId = uri.getQueryParameter("targetId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		ListView messages = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		messages.setAdapter(adapter);
		layout.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout inputBar = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (text.trim().length() == 0 || type == null) {
					return;
				}
				RongIMClient.getInstance().storeAndSend(Message.obtain(targetId, type, TextMessage.obtain(text)), text);
				input.setText("");
				refresh();
			}
		});
		inputBar.addView(send);
		layout.addView(inputBar);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.getInstance().addKitReceiveListener(receiver);
		refresh();
	}

	@Override
	public void onPause() {
		RongIMClient.getInstance().removeKitReceiveListener(receiver);
		super.onPause();
	}

	/** Shows the conversation's messages, oldest first; being on screen, they count as read. */
	private void refresh() {
		adapter.clear();
		if (type == null) {
			return;
		}
		for (Message message : RongIMClient.getInstance().getMessages(type, targetId)) {
			adapter.add(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
					: "[" + message.getObjectName() + "]");
		}
		RongIMClient.getInstance().clearUnread(type, targetId);
	}
}
