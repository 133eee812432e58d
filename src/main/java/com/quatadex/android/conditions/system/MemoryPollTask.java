/*
 * Self-rescheduling poll that reads memory through the owner's reader and compares free and total
 * with the owner's last snapshot. Only the fields that differ are recorded, as a {system: {memory:
 * {...}}} packet. It then posts itself again on the owner's handler, so once started it repeats
 * every 30 seconds.
 */
package com.quatadex.android.conditions.system;

import com.quatadex.android.Core;
import com.quatadex.android.api.model.Configuration;
import com.quatadex.android.api.JsonUtil;

import org.json.JSONObject;

class MemoryPollTask implements Runnable
{
    final SystemConditionWatcher owner;

    MemoryPollTask(SystemConditionWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SystemConditionWatcher.Snapshot current = owner.reader.read();

        JSONObject delta = new JSONObject();
        // Each field is checked on its own: if only free changed, the packet holds just "free".
        if (!owner.lastSnapshot.free.equals(current.free)) {
            JsonUtil.put(delta, "free", current.free);
        }
        if (!owner.lastSnapshot.total.equals(current.total)) {
            JsonUtil.put(delta, "total", current.total);
        }

        // The snapshot is replaced even when nothing changed, so the next run compares against
        // this reading.
        owner.lastSnapshot = current;

        // An unchanged reading records nothing but still reaches the reschedule below.
        if (delta.length() != 0) {
            JSONObject memory = new JSONObject();
            JsonUtil.put(memory, "memory", delta);
            JSONObject system = new JSONObject();
            JsonUtil.put(system, "system", memory);

            Core.ServiceLocator.recordFilteredPacket(system, Configuration.ConditionType.SYSTEM);
        }

        owner.handler.postDelayed(owner.pollTask, 30 * 1000);
    }
}
