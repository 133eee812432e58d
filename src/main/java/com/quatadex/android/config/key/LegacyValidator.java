/*
 * Accepts any non-null, non-empty api key without checking its format, and leaves the config
 * unchanged on apply.
 */
package com.quatadex.android.config.key;

import android.text.TextUtils;

import com.quatadex.android.config.Config;

public class LegacyValidator extends KeyValidator {

    LegacyValidator(Config config) {
        super(config);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(config.apiKey);
    }

    @Override
    public void apply() {

    }
}
