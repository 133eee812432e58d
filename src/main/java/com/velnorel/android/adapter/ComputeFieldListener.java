package com.velnorel.android.adapter;

public interface ComputeFieldListener {
    /**
     * Called when a field of the form at this position (row or layout id) changed, so that the
     * computed fields of that form are evaluated again.
     */
    public void onDataChanged(int position);
}
