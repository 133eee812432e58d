/*
 * Fallback validator that never accepts a key and never changes the config; it holds no Config.
 */
package com.quatadex.android.config.key;

public class NullValidator extends KeyValidator {
    NullValidator() {
        super(null);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void apply() {

    }
}
