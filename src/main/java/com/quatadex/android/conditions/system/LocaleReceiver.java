/*
 * Broadcast receiver that reacts only to a locale-change intent. It reads the default locale's
 * display name and nests it as {system: {locale: ...}}. It then hands that packet to
 * Core.ServiceLocator.recordFilteredPacket with the SYSTEM condition type.
 */
package com.quatadex.android.conditions.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatadex.android.Core;
import com.quatadex.android.api.model.Configuration;
import com.quatadex.android.api.JsonUtil;

import java.util.Locale;

import org.json.JSONObject;

class LocaleReceiver extends BroadcastReceiver
{
    final SystemConditionWatcher owner;

    /**
     * The owner is stored for symmetry with the memory poll task, but onReceive never reads it.
     */
    LocaleReceiver(SystemConditionWatcher owner) {
        this.owner = owner;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            JSONObject locale = new JSONObject();
            JsonUtil.put(locale, "locale", Locale.getDefault().getDisplayName());
            JSONObject system = new JSONObject();
            JsonUtil.put(system, "system", locale);
            Core.ServiceLocator.recordFilteredPacket(system, Configuration.ConditionType.SYSTEM);
        }
    }
}
