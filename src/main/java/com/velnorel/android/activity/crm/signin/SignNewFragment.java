/*
 * Hosts the attendance screen: a three-page pager (analysis, sign-in/out, history search) under a
 * header with tab labels and a round sign button. On creation it asks for location permissions and
 * fetches the current sign state from the server. The pages are built only after that request
 * succeeds or fails, because the sign-in page is constructed with the chosen sign type. Tab taps
 * and the round button move the pager through switchTab, and the page listener then recolours the
 * tabs, relabels the round button and records currentIndex. Lifecycle callbacks forward pause,
 * resume and destroy to the sign-in page's map, location client and restart timer.
 */
package com.velnorel.android.activity.crm.signin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SignNewFragment extends Fragment {

    private TextView signInOrOutText;
    private TextView circleSignText;
    private TextView searchText;

    private TextView analysisText;
    private ViewPager viewPager;
    /**
     * Index of the visible page: 0 analysis, 1 sign-in/out, 2 history; starts at 1 to match the
     * page setupPages opens on.
     */
    private int currentIndex = 1;

    private View signInView;

    private View analysisView;

    private View historyView;

    /**
     * Holds the three page views in pager order; the adapter reads this same list, so an index
     * here equals a pager position.
     */
    private List<View> pageViews = new ArrayList<View>();

    private SignInView signInPage;

    private SignSearchView historyPage;

    /**
     * Sign direction handed to the sign-in page; it stays "signIn" unless the server reports
     * "need-signBack".
     */
    private String signType = "signIn";

    private ImageView backButton;

    /**
     * Host activity cached in onAttach, which runs before onCreateView uses it for the icon and
     * the permission checks.
     */
    private FragmentsStorageActivity activity;

    private ImageView settingButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.sign_new_fragment, null);

        backButton = (ImageView) root.findViewById(R.id.sign_fragment_back_btn);
        signInOrOutText = (TextView) root.findViewById(R.id.sign_new_fragment_sign_in_or_out);
        circleSignText = (TextView) root.findViewById(R.id.sign_new_fragment_circle_sign_in_or_out);
        searchText = (TextView) root.findViewById(R.id.sign_new_fragment_search);

        analysisText = (TextView) root.findViewById(R.id.sign_new_fragment_analysis);
        viewPager = (ViewPager) root.findViewById(R.id.sign_new_fragment_viewpager);

        settingButton = (ImageView) root.findViewById(R.id.sign_fragment_setting_btn);
        settingButton.setImageDrawable(MaterialIcon.getDrawable(activity, "ic_settings", Color.parseColor("#ffffff"), 48));

        ((TextView)root.findViewById(R.id.sign_fragment_entity_name)).setText(LanguageManager.translate("attendance"));
        analysisText.setText(LanguageManager.translate("attendanceAnaysis"));
        searchText.setText(LanguageManager.translate("attendanceInquire"));

        // Fine and coarse location are requested separately, with request codes 1 and 2, and each
        // only when not yet granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }

        // Page construction waits for this asynchronous call, so the pager has no adapter until
        // the server answers or the request fails.
        loadSignState();

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
        }
    }

    private void loadSignState() {
        HttpUtils.sendRequest("mobileAttendance/checkSign", null, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // A failure payload falls back to check-in; a sign value of need-signIn or
                // need-signBack picks the direction, and any other value leaves signType and the
                // button label as they were.
                if (JsonUtils.isFailure(content)) {
                    signType = "signIn";
                    circleSignText.setText(LanguageManager.translate("checkIn"));
                } else if (JsonUtils.hasKey(content, "sign")) {
                    String signState = JsonUtils.getString(content, "sign");

                    if ("need-signIn".equals(signState)) {
                        signType = "signIn";
                        circleSignText.setText(LanguageManager.translate("checkIn"));
                    } else if ("need-signBack".equals(signState)) {
                        signType = "signOut";
                        circleSignText.setText(LanguageManager.translate("checkOut"));
                    }
                }

                // Built here rather than in onCreateView so SignInView receives the resolved
                // signType.
                setupPages();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
                // Network or server errors default to check-in so the pages still open.
                signType = "signIn";
                circleSignText.setText(LanguageManager.translate("checkIn"));

                setupPages();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is any other activity type.
        this.activity = (FragmentsStorageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                ActivityTransitions.applyExitTransition(getActivity());
            }

        });

        // One listener class serves all four labels and tells them apart by view identity.
        analysisText.setOnClickListener(new TabClickListener());
        signInOrOutText.setOnClickListener(new TabClickListener());
        circleSignText.setOnClickListener(new TabClickListener());
        searchText.setOnClickListener(new TabClickListener());

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignFragmentSignSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.equals(analysisText)) {
                switchTab(v, 0);
            } else if (v.equals(signInOrOutText)) {
                switchTab(v, 1);
            } else if (v.equals(circleSignText)) {
                // While page 0 or 2 is shown, onPageSelected gives the round button the translated
                // attendance label, and a tap then only returns to page 1; with a check-in or
                // check-out label the tap signs on the sign-in page.
                String temp = circleSignText.getText().toString();
                if (LanguageManager.translate("attendance").equals(temp)) {
                    switchTab(v, 1);
                } else {
                    // signInPage is null until setupPages runs after the sign-state request
                    // returns.
                    if (signInPage != null) {
                        signInPage.performSign();
                    }
                }
            } else if (v.equals(searchText)) {
                switchTab(v, 2);
            }
        }

    }

    /**
     * Moves the pager only when the target differs, and the page listener then sets currentIndex
     * again. Example: on page 1, tapping search calls switchTab(v, 2) and shows history; tapping
     * signInOrOutText calls switchTab(v, 1) and nothing happens.
     */
    private void switchTab(View v, int i) {
        if (currentIndex != i) {
            currentIndex = i;
            viewPager.setCurrentItem(currentIndex);
        }
    }

    private View createAnalysisView() {
        return new SignAnalysisFragment(activity).getRootView();
    }

    /**
     * Keeps the page object so the lifecycle callbacks and the round button can reach it, and
     * hands it the round button label.
     */
    private View createSignInView() {
        signInPage = new SignInView(activity, signType, circleSignText);
        return signInPage.getView();
    }

    /**
     * Kept so onActivityResult can pass picked contacts to it.
     */
    private View createHistoryView() {
        historyPage = new SignSearchView(activity);
        return historyPage.getRootView();
    }

    /**
     * The order of adds fixes pager positions 0, 1 and 2, matching the indices used by the tab
     * handlers and onPageSelected.
     */
    private void setupPages() {
        analysisView = this.createAnalysisView();
        signInView = this.createSignInView();
        historyView = this.createHistoryView();

        pageViews.add(analysisView);
        pageViews.add(signInView);
        pageViews.add(historyView);

        // Set adapter to ViewPager
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Opens on the sign-in page, consistent with the initial currentIndex of 1.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onPause() {
        // Pauses the map and stops the restart timer while the fragment is hidden; onResume
        // reverses both.
        if (signInPage != null) {
            signInPage.getMapView().onPause();
            signInPage.cancelRestartTimer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (signInPage != null) {
            signInPage.getMapView().onResume();
            signInPage.scheduleRestartTimer();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases location sources and the map in turn, null-checking each the sign-in page may
        // not hold; the map view reference is cleared after it is destroyed.
        if (signInPage != null) {
            if (signInPage.getLocationClient() != null) {
                signInPage.getLocationClient().stop();
            }
            signInPage.removeSystemLocationUpdates();
            if (signInPage.getBaiduMap() != null) {
                signInPage.getBaiduMap().setMyLocationEnabled(false);
            }
            if (signInPage.getMapView() != null) {
                signInPage.getMapView().onDestroy();
                signInPage.setMapView(null);
            }
            signInPage.cancelRestartTimer();
        }
        super.onDestroy();
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int index) {
            // Do nothing
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Do nothing
        }

        public void onPageSelected(int index) {
            // With only a default branch the switch acts as a plain block; isAdded guards
            // getResources, which throws while the fragment is detached.
            switch (index) {
                default:
                    if (isAdded()) {
                        if (index == 0) {
                            // Pages 0 and 2 show the attendance label that TabClickListener checks
                            // to decide whether a tap navigates or signs.
                            circleSignText.setText(LanguageManager.translate("attendance"));

                            analysisText.setTextColor(getResources().getColor(R.color.home_blue));
                            searchText.setTextColor(getResources().getColor(
                                    R.color.light_dark_gray));
                        } else if (index == 1) {
                            // The label follows the sign-in page's current state, so a sign made
                            // on that page shows up when the user comes back to it.
                            if(signInPage.isSignOut()){
                                circleSignText.setText(LanguageManager.translate("checkOut"));
                            }else{
                                circleSignText.setText(LanguageManager.translate("checkIn"));
                            }

                            analysisText.setTextColor(getResources().getColor(
                                    R.color.light_dark_gray));
                            searchText.setTextColor(getResources().getColor(
                                    R.color.light_dark_gray));
                        } else if (index == 2) {
                            circleSignText.setText(LanguageManager.translate("attendance"));

                            analysisText.setTextColor(getResources().getColor(
                                    R.color.light_dark_gray));
                            searchText.setTextColor(getResources().getColor(R.color.home_blue));
                        }
                        currentIndex = index;
                    }
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1018 with RESULT_OK carries picked contacts to the history page; other
            // results are ignored.
            case 1018:
                if (resultCode == Activity.RESULT_OK) {
                    historyPage.handlePickedContacts(data);
                }
                break;
        }
    }

    /**
     * Serves the prebuilt page views: instantiateItem attaches the view for a position and returns
     * it as the page key, isViewFromObject matches that key by identity, and destroyItem detaches
     * the view without discarding it.
     */
    class ViewPagerAdapter extends PagerAdapter {
        List<View> views = null;

        public ViewPagerAdapter(List<View> views) {
            // A null or empty list is only logged, and views stays null.
            if (views == null || views.size() == 0) {
                LogUtils.d("CustomizedPageAdapter", "Init error, no views!");
                return;
            } else {
                this.views = views;
            }
        }

        public int getCount() {
            return views.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }
}
