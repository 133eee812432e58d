// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
	private static final RongExtensionManager instance = new RongExtensionManager();
	private final List<IExtensionModule> modules = new ArrayList<IExtensionModule>();

	private RongExtensionManager() {
		modules.add(new DefaultExtensionModule());
	}

	public static RongExtensionManager getInstance() {
		return instance;
	}

	public synchronized List<IExtensionModule> getExtensionModules() {
		return new ArrayList<IExtensionModule>(modules);
	}

	public synchronized void registerExtensionModule(IExtensionModule module) {
		if (!modules.contains(module)) {
			modules.add(module);
		}
	}

	public synchronized void unregisterExtensionModule(IExtensionModule module) {
		modules.remove(module);
	}
}
