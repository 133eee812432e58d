package com.quatadex.android.api;

/**
 * Package-private and empty. It only backs the shared DEFAULT instance.
 */
final class DefaultApiService implements ApiErrors {
    DefaultApiService() {
    }
}
