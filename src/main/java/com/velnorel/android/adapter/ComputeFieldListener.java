package com.velnorel.android.adapter;

public interface ComputeFieldListener {
    /**
     * Called with the position the user selected.
     */
    public void onPositionSelected(int position);
}
