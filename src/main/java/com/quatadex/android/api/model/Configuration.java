/*
 * Holds the logging options set by the server: whether to log on an emulator, a log level and the
 * set of condition types to collect. fromJson reads the condition_filter object as a map from each
 * ConditionType label to a flag. toJson writes the set back the same way with only true entries,
 * so a set survives the round trip. Absent input falls back to createDefault, but a present object
 * with no condition_filter yields an empty set instead.
 */
package com.quatadex.android.api.model;

import com.quatadex.android.device.ApiEnums.ReportEnums;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    public static final String TAG = Configuration.class.getSimpleName();
    /**
     * Raw set of ConditionType values; the LinkedHashSet instances built here keep insertion
     * order.
     */
    Set conditionFilter;
    ReportEnums.LogLevel loggingLevel;
    boolean logEmulator;

    public Configuration(boolean logEmulator, ReportEnums.LogLevel logLevel, Set set) {
        this.logEmulator = logEmulator;
        this.loggingLevel = logLevel;
        this.conditionFilter = set;
    }

    public static Configuration createDefault() {
        // The default filter covers only screen, location and network conditions, with emulator
        // logging on and level INFO.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        linkedHashSet.add(ConditionType.SCREEN);
        linkedHashSet.add(ConditionType.LOCATION);
        linkedHashSet.add(ConditionType.NETWORK);
        return new Configuration(true, ReportEnums.LogLevel.INFO, linkedHashSet);
    }

    public static Configuration fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return createDefault();
        }
        // log_emulator defaults to true when the key is absent.
        return new Configuration(jSONObject.optBoolean("log_emulator", true), ReportEnums.LogLevel.fromName(jSONObject.optString("logging_level", null)), parseConditionFilter(jSONObject.optJSONObject("condition_filter")));
    }

    static Set parseConditionFilter(JSONObject jSONObject) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        if (jSONObject != null) {
            for (ConditionType conditionType : ConditionType.values()) {
                // Keys are the labels, not the constant names, so NETWORK reads "networking". For
                // example, {"screen":true,"networking":true,"power":false} gives SCREEN then
                // NETWORK, in enum declaration order.
                if (jSONObject.optBoolean(conditionType.getLabel(), false)) {
                    linkedHashSet.add(conditionType);
                }
            }
        }
        return linkedHashSet;
    }

    public Set getConditionFilter() {
        return this.conditionFilter;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("log_emulator", logEmulator);
            jsonObject.put("logging_level", loggingLevel.value);
            JSONObject jSONObject = new JSONObject();
            // Only members of the set are written, each as true; types not in the set are left out
            // rather than written as false.
            for (ConditionType conditionType : (Set<ConditionType>) this.conditionFilter) {
                jSONObject.put(conditionType.getLabel(), true);
            }
            jsonObject.put("condition_filter", jSONObject);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj instanceof Configuration) {
            Configuration configuration = (Configuration) obj;
            if (this.logEmulator != configuration.logEmulator) {
                return false;
            }
            if (this.conditionFilter != null) {
                if (!this.conditionFilter.equals(configuration.conditionFilter)) {
                    return false;
                }
            } else if (configuration.conditionFilter != null) {
                return false;
            }
            if (this.loggingLevel != null) {
                if (!this.loggingLevel.equals(configuration.loggingLevel)) {
                    equal = false;
                }
            } else if (configuration.loggingLevel != null) {
                return false;
            }
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int i = (this.logEmulator ? 1 : 0) * 31;
        // Folds logEmulator in as 1 or 0, then adds the level and the filter with a 31 multiplier,
        // with 0 standing for null; these are the fields equals compares.
        return ((this.loggingLevel != null ? this.loggingLevel.hashCode() : 0) + i) * 31 + (this.conditionFilter != null ? this.conditionFilter.hashCode() : 0);
    }

    /**
     * Condition categories, each carrying the JSON key used in condition_filter.
     */
    public enum ConditionType {
        SCREEN("screen"),
        POWER("power"),
        LOCATION("location"),
        NETWORK("networking"),
        TELEPHONY("telephony"),
        SYSTEM("system"),
        CUSTOM("custom");
        
        private String label;

        private ConditionType(String str) {
            this.label = str;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
