/*
 * Supplies the chat input bar with a plugin list for each conversation type, building on the
 * library's default extension module. The lifecycle callbacks and the emoticon tabs pass straight
 * through to the parent, and only getPluginModules changes anything. Public-service chats get a
 * fresh list holding just an image plugin, plus a voice recognizer when the speech library is on
 * the classpath. Customer-service chats get the defaults minus the first file plugin, and private
 * chats get the defaults plus five app plugins. Discussion and group chats get the defaults plus
 * an address-book plugin, and any other type gets the defaults unchanged.
 */
package com.velnorel.android.activity.rongcloud.message;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomExtensionModule extends DefaultExtensionModule {

    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);

    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    @Override
    public List<IPluginModule> getPluginModules(ConversationType conversationType) {

        List<IPluginModule> pluginModules;
        // Public-service chats start from an empty list rather than the defaults, so none of the
        // parent's plugins appear here.
        if (conversationType.equals(ConversationType.PUBLIC_SERVICE)) {
            pluginModules = new ArrayList<>();
            pluginModules.add(new ImagePlugin());

            // Class.forName throws rather than returning null when the speech class is absent, so
            // it is the catch that skips the recognizer. The recognizer is also loaded by name and
            // built through its no-argument constructor, so this class holds no compile-time
            // reference to it.
            try {
                if (Class.forName("com.iflytek.cloud.SpeechUtility") != null) {
                    pluginModules.add((IPluginModule) Class.forName("io.rong.recognizer.RecognizePlugin").getConstructor().newInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(conversationType == ConversationType.CUSTOMER_SERVICE){
            pluginModules = super.getPluginModules(conversationType);
            // A null default list is returned as it is. Only the first FilePlugin found is
            // removed, and the break is required because calling next() after removing through the
            // list itself would throw ConcurrentModificationException.
            if (conversationType == ConversationType.CUSTOMER_SERVICE && null != pluginModules) {
                Iterator<IPluginModule> pluginModule = pluginModules.iterator();
                while (pluginModule.hasNext()) {
                    IPluginModule plugin = pluginModule.next();
                    if (plugin instanceof FilePlugin) {
                        pluginModules.remove(plugin);
                        break;
                    }
                }
            }
        } else if(conversationType == ConversationType.PRIVATE){
            pluginModules = super.getPluginModules(conversationType);

            // Each plugin is built with the shared RongContext instance, and the five are appended
            // after the defaults in this order.
            AddressBookPlugin addressBookPlugin = new AddressBookPlugin(RongContext.getInstance());
            GoldAwardPlugin goldAwardPlugin = new GoldAwardPlugin(RongContext.getInstance());
            TaskPlugin taskPlugin = new TaskPlugin(RongContext.getInstance());
            ApprovalPlugin approvalPlugin = new ApprovalPlugin(RongContext.getInstance());
            WorkReportPlugin workReportPlugin = new WorkReportPlugin(RongContext.getInstance());
            pluginModules.add(addressBookPlugin);
            pluginModules.add(goldAwardPlugin);
            pluginModules.add(taskPlugin);
            pluginModules.add(approvalPlugin);
            pluginModules.add(workReportPlugin);
        }
        else if(conversationType == ConversationType.DISCUSSION){
            pluginModules = super.getPluginModules(conversationType);

            AddressBookPlugin addressBookPlugin = new AddressBookPlugin(RongContext.getInstance());
            pluginModules.add(addressBookPlugin);
        }
        else if(conversationType == ConversationType.GROUP){
            pluginModules = super.getPluginModules(conversationType);

            AddressBookPlugin addressBookPlugin = new AddressBookPlugin(RongContext.getInstance());
            pluginModules.add(addressBookPlugin);
        }
        else {
            pluginModules = super.getPluginModules(conversationType);
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }
}
