package com.quatadex.android.device;

/**
 * Client API enums.
 */
public final class ApiEnums {

    @SuppressWarnings("all")
    public static final class ReportEnums {

        /***
         * Defines all issue report item types.
         */
        public static enum ItemType {
            ISSUE("ISSUE"),
            LOG("LOG"),
            CONDITION("CONDITION");
            public String value;

            ItemType(String value) {
                this.value = value;
            }
        }

        public static enum LogLevel {
            FATAL("FATAL"),
            ERROR("ERROR"),
            WARNING("WARNING"),
            INFO("INFO"),
            VERBOSE("VERBOSE");
            public String value;

            LogLevel(String value) {
                this.value = value;
            }

            public static LogLevel fromName(String name) {
                if (name != null) {
                    for (LogLevel level : LogLevel.values()) {
                        if (name.equalsIgnoreCase(level.name()))
                            return level;
                    }
                }
                return INFO;
            }
        }

        public static enum ReportType {
            CRASH("CRASH"),
            PROBLEM("PROBLEM"),
            FEEDBACK("FEEDBACK"),
            DEBUG("DEBUG");
            String value;

            ReportType(String value) {
                this.value = value;
            }
        }
    }

    public static final class ResponseCodes {

        public static enum StatusParser {
            OK("OK"),
            BAD_REQUEST("BAD_REQUEST"),
            BAD_TIMESTAMP("BAD_TIMESTAMP"),
            INTERNAL_ERROR("INTERNAL_ERROR"),
            BAD_CREDENTIALS("BAD_CREDENTIALS"),
            BAD_APPLICATION("BAD_APPLICATION"),
            BAD_MODE("BAD_MODE"),
            BAD_LIBRARY("BAD_LIBRARY"),
            BAD_ENVIRONMENT("BAD_ENVIRONMENT"),
            TOO_MANY_DEVICES("TOO_MANY_DEVICES"),
            APPLICATION_INACTIVE("APPLICATION_INACTIVE"),
            BAD_CONDITION("BAD_CONDITION"),
            BAD_SESSION("BAD_SESSION");
            String label;

            StatusParser(String label) {
                this.label = label;
            }

            public static StatusParser fromName(String name) {
                if (name != null) {
                    for (StatusParser responseCode : values())
                        if (name.equalsIgnoreCase(responseCode.name()))
                            return responseCode;
                }
                return INTERNAL_ERROR;
            }
        }
    }
}
