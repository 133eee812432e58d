package com.quatadex.android.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the "users" array of the identify reply.
 */
public final class UserLists {
    private UserLists() {
    }

    /** A null array gives an empty list; entries that are not objects are skipped. */
    public static List parse(JSONArray array) {
        List users = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    users.add(User.fromJson(item));
                }
            }
        }
        return users;
    }

    public static JSONArray toJson(List users) {
        JSONArray array = new JSONArray();
        for (Object user : users) {
            array.put(((User) user).toJson());
        }
        return array;
    }
}
