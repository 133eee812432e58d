/*
 * Menu screen built from a MobileNavMenu passed in the fragment arguments under "genericData": its
 * label becomes the title and its children fill a non-scrolling list through
 * GenericMenuFragmentDataAdapter.
 */
package com.velnorel.android.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.adapter.GenericMenuFragmentDataAdapter;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.NoScrollListView;

/**
 * GenericMenuFragment
 * <p/>
 * 可配置菜单Fragment界面<br/>
 *
 */
@SuppressWarnings("deprecation")
public class GenericMenuFragment extends Fragment {

    /**
     * GenericMenuFragment的标题Tv
     */
    private TextView titleTextView;

    /**
     * GenericMenuFragment的no scroll ListView
     */
    private NoScrollListView menuListView;

    private GenericMenuFragmentDataAdapter menuAdapter;

    private MobileNavMenu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set before the view is created, since getArguments() is read here; the
        // view is inflated without a parent.
        menu = (MobileNavMenu) getArguments().get("genericData");
        View view = inflater.inflate(R.layout.generic_menu_fragment_view, null);
        initViews(view);
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        titleTextView = (TextView) view.findViewById(R.id.generic_menu_fragment_title_tv);
        menuListView = (NoScrollListView) view.findViewById(R.id.generic_menu_fragment_no_scroll_list_view);

        // With no menu in the arguments, the title and list stay empty. A null or empty label is
        // shown as an empty string.
        if (menu != null) {
            titleTextView.setText(TextUtils.isEmpty(menu.getMenuLabel()) ? "" : menu.getMenuLabel());
            menuAdapter = new GenericMenuFragmentDataAdapter(getActivity(), menu.getChildren());
            menuListView.setAdapter(menuAdapter);
        }

    }

    /**
     * Both lifecycle overrides only defer to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
