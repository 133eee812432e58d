/*
 * Maps the numeric stage field of an api key. For example, "2" gives BETA, while null, non-numeric
 * or unmatched text such as "5" gives UNKNOWN.
 */
package com.quatadex.android.config.key;

public enum KeyStage {
    DEFAULT(0),
    SDK(1),
    BETA(2),
    UNKNOWN(-1);

    int code;

    KeyStage(int code) {
        this.code = code;
    }

    public static KeyStage fromCode(String codeStr) {
        try {
            int code = Integer.parseInt(codeStr);
            for (KeyStage s : KeyStage.values()) {
                if (s.code == code) {
                    return s;
                }
            }

            return KeyStage.UNKNOWN;
        } catch (NumberFormatException e) {
            return KeyStage.UNKNOWN;
        }
    }
}
