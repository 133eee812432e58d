/*
 * Serializable test cycle made of an integer id and a name, built from JSON objects with "id" and
 * "name" fields. fromJson returns unknown, with id -1 and an empty name, whenever its object is
 * null or malformed, while listFromJson skips bad elements. Equality and the hash use both fields.
 */
package com.quatadex.android.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCycle implements Serializable {
    int id;
    String name;

    public TestCycle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static TestCycle fromJson(JSONObject jsonObj) {
        TestCycle cycle;

        // A null object, or a missing or mistyped field, gives unknown instead of throwing.
        if (jsonObj == null) {
            cycle = TestCycle.unknown();
        } else {
            try {
                cycle = new TestCycle(
                        jsonObj.getInt("id"),
                        jsonObj.getString("name"));
            } catch (JSONException e) {
                cycle = TestCycle.unknown();
            }
        }

        return cycle;
    }

    public static List listFromJson(JSONArray jsonArray) {
        List cycles = new ArrayList();

        if (jsonArray != null) {
            // Elements that aren't objects or lack valid fields are skipped, so the list keeps the
            // order of the valid entries and may be shorter than the array. A null array gives an
            // empty list.
            for(int i=0; i< jsonArray.length(); i++) {
                try {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    cycles.add(new TestCycle(
                            jsonObj.getInt("id"),
                            jsonObj.getString("name")));
                } catch (JSONException e) {
                    // skip this element
                }
            }
        }

        return cycles;
    }

    public static TestCycle unknown() {
        return new TestCycle(-1, "");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TestCycle testCycle = (TestCycle) o;

        if (id != testCycle.id) return false;
        // Compares names null-safely: two null names are equal.
        if (name != null ? !name.equals(testCycle.name) : testCycle.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Example: for id 3 and name "ab", "ab".hashCode() is 97*31+98 = 3105, so the result is 93
        // + 3105 = 3198.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TestCycle [id=" + id + ", name=" + name + "]";
    }

}
