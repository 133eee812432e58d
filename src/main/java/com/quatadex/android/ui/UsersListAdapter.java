package com.quatadex.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatadex.android.common.User;

import java.util.List;

/**
 * The testers of the quick login list, in the order the identify reply gives them.
 */
public class UsersListAdapter extends BaseAdapter {
    private final Context context;
    private final List users;

    public UsersListAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListAdapterRow row = convertView instanceof UserListAdapterRow
                ? (UserListAdapterRow) convertView : new UserListAdapterRow(context);
        row.setUser((User) users.get(position));
        return row;
    }
}
