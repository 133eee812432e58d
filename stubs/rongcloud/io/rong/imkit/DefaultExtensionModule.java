// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// DefaultExtensionModule: the input bar's default plugins (image, file) for every conversation type.
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {
	@Override
	public void onInit(String appKey) {
	}

	@Override
	public void onConnect(String token) {
	}

	@Override
	public void onAttachedToExtension(RongExtension extension) {
	}

	@Override
	public void onDetachedFromExtension() {
	}

	@Override
	public void onReceivedMessage(Message message) {
	}

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		List<IPluginModule> plugins = new ArrayList<IPluginModule>();
		plugins.add(new ImagePlugin());
		plugins.add(new FilePlugin());
		return plugins;
	}

	@Override
	public List<IEmoticonTab> getEmoticonTabs() {
		return new ArrayList<IEmoticonTab>();
	}

	@Override
	public void onDisconnect() {
	}
}
