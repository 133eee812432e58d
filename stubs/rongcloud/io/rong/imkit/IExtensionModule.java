// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public interface IExtensionModule {
	void onInit(String appKey);

	void onConnect(String token);

	void onAttachedToExtension(RongExtension extension);

	void onDetachedFromExtension();

	void onReceivedMessage(Message message);

	List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

	List<IEmoticonTab> getEmoticonTabs();

	void onDisconnect();
}
