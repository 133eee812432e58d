// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// ConversationListFragment: the list of conversations of the types its rong://.../conversationlist URI names;
// tapping one tells the app's ConversationListBehaviorListener, then opens the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
	private ConversationListAdapter adapter;
	private Uri uri;

	public void setAdapter(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new ConversationListAdapter(getActivity());
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIConversation item = adapter.getItem(position);
				RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
				if (listener == null || !listener.onConversationClick(getActivity(), view, item)) {
					RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
							item.getConversationTargetId(), item.getUIConversationTitle());
				}
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reloads the conversations of the URI's types (every type when there is no URI). */
	public void refresh() {
		List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
		if (uri != null) {
			for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
				if (uri.getQueryParameter(type.getName()) != null) {
					types.add(type);
				}
			}
		}
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				List<UIConversation> items = new ArrayList<UIConversation>();
				for (Conversation conversation : conversations) {
					items.add(new UIConversation(conversation, titleOf(conversation)));
				}
				adapter.setItems(items);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		}, types.toArray(new Conversation.ConversationType[0]));
	}

	private static String titleOf(Conversation conversation) {
		if (conversation.getConversationTitle() != null) {
			return conversation.getConversationTitle();
		}
		if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE && RongContext.getInstance() != null) {
			UserInfo info = RongContext.getInstance().getUserInfoFromCache(conversation.getTargetId());
			if (info != null && info.getName() != null) {
				return info.getName();
			}
		}
		return conversation.getTargetId();
	}
}
