/*
 * Checks a five-field api key split on 'g' and, for beta keys, adjusts the shared Config. isValid
 * checks, in order: a non-empty key, version 1, a known stage, a known hosting type, a non-default
 * server url for on-premise keys, then the checksum. It stores stage and hostingType on the way,
 * and apply reads them, so apply must follow a successful isValid.
 */
package com.quatadex.android.config.key;

import android.text.TextUtils;

import com.quatadex.android.Prefs;
import com.quatadex.android.config.Config;
import com.quatadex.android.logging.Logger;

public class KeyFormatValidator extends KeyValidator {

    final String separator = "g";
    HostingType hostingType = HostingType.UNKNOWN;
    KeyStage stage = KeyStage.UNKNOWN;

    public KeyFormatValidator(Config config) {
        super(config);
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(config.apiKey)) {
            return false;
        }

        if (getKeyVersion() != 1) {
            return false;
        }

        stage = getStage();
        if (stage == KeyStage.UNKNOWN) {
            return false;
        }

        hostingType = getHostingType();
        if (hostingType == HostingType.UNKNOWN) {
            return false;
        }

        if (hostingType == HostingType.ON_PREMISE
                && "http://main.service.example".equals(config.serverUrl)) {
            Logger.error("TestSdk", "ON_PREMISE key type requires setting server url");
            return false;
        }

        String signature = getSignature();
        return verifyChecksum(config.apiKey, signature);
    }

    @Override
    public void apply() {
        // Only BETA keys change the config. SaaS ones move to the beta server url, and on-premise
        // ones keep their own url; both set beta mode and the QA environment.
        if (stage == KeyStage.BETA) {
            if (hostingType == HostingType.SAAS) {
                config.serverUrl = "http://beta.service.example";
            }
            config.betaMode = true;
            config.environment = Prefs.Mode.QA;
        }
    }

    public String[] splitKey() {
        if (config.apiKey == null) {
            return new String[0];
        }
        // String.split drops trailing empty fields, so a key ending in 'g' yields fewer parts.
        // Each getter below re-splits the key and treats any count other than 5 as unknown.
        return config.apiKey.split(separator);
    }

    int getKeyVersion() {
        String[] parts = splitKey();
        if (parts.length != 5) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    HostingType getHostingType() {
        String[] parts = splitKey();
        if (parts.length != 5) {
            return HostingType.UNKNOWN;
        }
        return HostingType.fromCode(parts[2]);
    }

    KeyStage getStage() {
        String[] parts = splitKey();
        if (parts.length != 5) {
            return KeyStage.UNKNOWN;
        }
        return KeyStage.fromCode(parts[3]);
    }

    String getSignature() {
        String[] parts = splitKey();
        if (parts.length != 5) {
            return null;
        }
        return parts[4];
    }

    boolean verifyChecksum(String key, String checksum) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(checksum)) {
            return false;
        }

        //checksum is just last field
        //need to remove it in order to calculate checksum
        key = key.replace(checksum, "");

        // For the key 1gxg0g2gab with checksum ab, replace removes every occurrence of ab, leaving
        // 1gxg0g2g with its trailing separator. The lower-case Adler-32 hex of that text must
        // equal ab exactly.
        return checksum.equals(KeyValidator.checksumHex(key));
    }
}
