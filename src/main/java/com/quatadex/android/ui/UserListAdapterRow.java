package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.common.User;

/**
 * One tester in the quick login list: name and e-mail.
 */
public class UserListAdapterRow extends LinearLayout {
    final TextView nameView;
    final TextView emailView;
    User user;

    public UserListAdapterRow(Context context) {
        this(context, null);
    }

    public UserListAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(16, 16, 16, 16);
        nameView = new TextView(context);
        emailView = new TextView(context);
        addView(nameView);
        addView(emailView);
    }

    public void setUser(User user) {
        this.user = user;
        nameView.setText(user.getName());
        emailView.setText(user.getEmail());
    }

    public User getUser() {
        return user;
    }
}
