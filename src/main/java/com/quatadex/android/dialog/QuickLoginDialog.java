/*
 * Login overlay that lists the users from the identify response and logs in as the one tapped,
 * using the user's name and an empty password. If the configured token matches a user name,
 * ignoring case, show() picks that user at once. While a login runs, the list is hidden and a
 * progress row shows the chosen user. saveState keeps the scroll position and the chosen user so a
 * hide-and-show or a reopen can put both back.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatadex.android.Core;
import com.quatadex.android.R;
import com.quatadex.android.api.payload.LoginResponse;
import com.quatadex.android.common.User;
import com.quatadex.android.config.Config;
import com.quatadex.android.ui.UserListAdapterRow;
import com.quatadex.android.ui.UsersListAdapter;
import com.quatadex.android.ui.util.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class QuickLoginDialog extends BaseLoginDialog implements AdapterView.OnItemClickListener {

    /**
     * Replaced with the response's list in setIdentifyResponse, and indexed by the click position
     * in onItemClick.
     */
    List users = new ArrayList();
    UsersListAdapter usersAdapter;
    ListView usersList;
    UserListAdapterRow progressRow;
    UserManager userManager;
    LinearLayout progressContainer;
    TextView subheader;
    /**
     * Set by showProgress and written to the saved Bundle, so a pending login survives a reopen.
     */
    User selectedUser = null;

    public QuickLoginDialog(Context context) {
        super(context, R.layout.quatadex_login_quick);
        userManager = new UserManager(context);
    }

    User findMatchingUser(List users) {
        if (users == null) {
            return null;
        }
        Config config = Core.Config;
        // With no token, auto-selection is skipped.
        if (TextUtils.isEmpty(config.getToken())) {
            return null;
        }

        for (Iterator i = users.iterator(); i.hasNext(); ) {
            User user = (User) i.next();
            // Returns the first name equal to the token, ignoring case. For example, a token
            // "Alice" matches the user "alice".
            if (config.getToken().compareToIgnoreCase(user.getName()) == 0) {
                return user;
            }
        }
        return null;
    }

    @Override
    public void show() {
        super.show();

        usersList = (ListView) findViewById(R.id.quatadex_login_users_list);
        // usersAdapter exists only after setIdentifyResponse, so that call must come before
        // show().
        usersList.setAdapter(usersAdapter);
        usersList.setOnItemClickListener(this);

        User user = findMatchingUser(users);
        if (user != null) {
            // Starts the login at once, without a tap.
            showUser(user);
        }

    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // A missing key reads as 0, so a Bundle without scroll data scrolls to the top.
        int intTop = savedState.getInt("top");
        int intPosition = savedState.getInt("lastposition");
        usersList.setSelectionFromTop(intPosition,
                intTop);

        String jsonUserString = savedState.getString("user");
        // Only the progress view is restored. No new login request is sent.
        if (jsonUserString != null) {
            selectedUser = User.fromString(jsonUserString);
            showProgress(selectedUser);
        }
    }

    @Override
    void showUser(User user) {
        // The progress view comes first, then the user manager is cleared, then the base method
        // sends the login.
        showProgress(user);
        userManager.clear();
        super.showUser(user);
    }

    void showProgress(User user) {
        this.selectedUser = user;
        // The list is found again because this can run after a re-inflation, when the old field
        // points at a removed view.
        usersList = (ListView) findViewById(R.id.quatadex_login_users_list);
        usersList.setVisibility(View.GONE);
        progressRow = (UserListAdapterRow) findViewById(R.id.quatadex_login_progress_user);
        progressRow.setUser(user);
        progressContainer = (LinearLayout) findViewById(R.id.quatadex_login_progress_container);
        progressContainer.setVisibility(View.VISIBLE);
        subheader = (TextView) findViewById(R.id.quatadex_header_quick_subheader);
        subheader.setText(R.string.quatadex_login_progress);
    }

    @Override
    protected Bundle saveState() {
        Bundle savedState = super.saveState();
        // The saved scroll is the first visible position plus its child's top offset. For example,
        // item 3 scrolled 40 px above the edge saves 3 and -40, and restore calls
        // setSelectionFromTop(3, -40).
        savedState.putInt("lastposition", usersList.getFirstVisiblePosition());
        View view = usersList.getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int intTop = (view == null ? 0 : view.getTop());
        savedState.putInt("top", intTop);
        if (selectedUser != null) {
            savedState.putString("user", selectedUser.toJson().toString());
        }
        return savedState;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The click position is used directly as the index into users, which backs the adapter.
        showUser((User) users.get(position));
    }

    @Override
    public void setIdentifyResponse(LoginResponse response) {
        super.setIdentifyResponse(response);
        this.users = response.getUsers();
        // A new adapter is built for each response, tied to the list that users now refers to.
        this.usersAdapter = new UsersListAdapter(getContext(), this.users);
    }
}
