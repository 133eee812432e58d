package com.quatadex.android.api;

import org.json.JSONObject;

public interface JsonSerializable {
    /**
     * One mutable instance shared by every implementer. Anything put into it is seen everywhere.
     */
    JSONObject EMPTY = new JSONObject();

    JSONObject toJson();
}
