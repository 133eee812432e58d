package com.velnorel.android.adapter;

import android.view.View;

import java.util.Map;

public interface ItemClickListener {
    /**
     * Receives the clicked view with the data map of its row.
     */
    void onClick(View itemClicked, Map<String, String> data);
}
