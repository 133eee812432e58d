// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// RongExtension: the input bar of one conversation. Its plugins start screens through it and get their results
// back from it.
package io.rong.imkit;

import android.content.Intent;
import android.support.v4.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class RongExtension {
	private final Fragment fragment;
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private IPluginModule resultPlugin;

	public RongExtension(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
		this.fragment = fragment;
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	/** The plugins of every registered module for this conversation, in module order. */
	public List<IPluginModule> getPluginModules() {
		List<IPluginModule> plugins = new ArrayList<IPluginModule>();
		for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
			List<IPluginModule> list = module.getPluginModules(conversationType);
			if (list != null) {
				plugins.addAll(list);
			}
		}
		return plugins;
	}

	public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
		resultPlugin = plugin;
		fragment.startActivityForResult(intent, requestCode);
	}

	/** The hosting fragment passes its results here; they go to the plugin that asked. */
	public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
		if (resultPlugin != null) {
			IPluginModule plugin = resultPlugin;
			resultPlugin = null;
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}
}
