/*
 * Chooses among the key validation strategies and provides the Adler-32 checksum they compare
 * against.
 */
package com.quatadex.android.config.key;

import java.util.zip.Adler32;

import com.quatadex.android.config.Config;

public abstract class KeyValidator {
    Config config;
    KeyValidator(Config config) {
        this.config = config;
    }

    /**
     * A KeyFormatValidator returned from here has already run isValid, so its stage and hosting
     * type are stored and ready for apply.
     */
    public static KeyValidator create(Config config) {

        // structured key first, then any non-empty key, else nothing
        KeyValidator validator = new KeyFormatValidator(config);

        if (!validator.isValid()) {
            validator = new LegacyValidator(config);

            if (!validator.isValid()) {
                validator = new NullValidator();
            }
        }

        return validator;
    }

    public abstract boolean isValid();

    public abstract void apply();



    public static long checksum(String key) {
        if (key == null) {
            return 0;
        }

        Adler32 adler32 = new Adler32();
        // getBytes uses the platform default charset. A null key gives 0, whose hex form is "0".
        byte[] bytes = key.getBytes();
        adler32.update(bytes, 0, bytes.length);

        return adler32.getValue();
    }

    public static String checksumHex(String key) {
        return Long.toHexString(checksum(key));
    }
}
