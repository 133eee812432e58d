// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// IContainerItemProvider: draws one kind of item of the chat screens; MessageProvider draws one message type.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
	View newView(Context context, ViewGroup group);

	void bindView(View v, int position, T data);

	abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {
		public abstract void bindView(View v, int position, K content, UIMessage message);

		public abstract Spannable getContentSummary(K data);

		public abstract void onItemClick(View view, int position, K content, UIMessage message);

		public void onItemLongClick(View view, int position, K content, UIMessage message) {
		}

		@Override
		@SuppressWarnings("unchecked")
		public final void bindView(View v, int position, UIMessage data) {
			bindView(v, position, (K) data.getContent(), data);
		}
	}
}
