package com.quatadex.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatadex.android.session.TestCycle;

import java.util.List;

/**
 * Lists the test cycles by name; an item is the TestCycle itself.
 */
public class TestCycleListAdapter extends BaseAdapter {
    private final Context context;
    private final List cycles;

    public TestCycleListAdapter(Context context, List cycles) {
        this.context = context;
        this.cycles = cycles;
    }

    @Override
    public int getCount() {
        return cycles.size();
    }

    @Override
    public Object getItem(int position) {
        return cycles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((TestCycle) cycles.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 24, 16, 24);
        view.setText(((TestCycle) cycles.get(position)).getName());
        return view;
    }
}
