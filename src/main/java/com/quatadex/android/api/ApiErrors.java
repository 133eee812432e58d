package com.quatadex.android.api;

import java.io.IOException;

/**
 * Contains the error definitions for API errors.
 */
public interface ApiErrors {
    ApiErrors DEFAULT = new DefaultApiService();

    /**
     * Extends IOException, so callers catching IOException also catch this.
     */
    class ApiException extends IOException {
        public ApiException(final Exception e) {
        }
    }

}
