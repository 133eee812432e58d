/*
 * Shows an address on a server-hosted map page inside a WebView, resolving its coordinates first
 * when needed. onCreate binds the views, then reads the title, address, coordinates and navigation
 * flag from the launching Intent. Unless navigation is requested, GeocodeTask asks the platform
 * Geocoder and, when that yields nothing, geocodeAddress asks the server; both paths end in
 * loadMapUrl. loadMapUrl builds the page URL from the shared latitude, longitude and address
 * fields. The page calls back through JsBridge to open a customer page or start navigation, and
 * reports its title through onTitleChanged.
 */
package com.velnorel.android.activity.crm.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.widget.WiseWebView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.i18n.LanguageManager;

import navigation.MapNavigator;

/**
 * <strong>地址坐标解析及地图展示页面。</strong>
 */
public class TMShowMapActivity extends BaseActivity implements WiseWebView.WebViewListener {

    public ImageView backButton;
    public TextView addressText;// 地址显示
    public TextView hintText;
    public LinearLayout bottomLayout;
    public Button navButton;
    public WiseWebView mapWebView;
    /**
     * Last URL built by loadMapUrl; it is also passed to syncCookie before loading.
     */
    public String mapUrl;// 页面地址
    public XExpandableListView listView;
    public JsBridge jsBridge;

    public String title;// 客户名标题
    public String address;
    /**
     * Longitude and latitude start at 0 and are overwritten by the Intent extras, the platform
     * Geocoder or the server response; code here treats a latitude above zero as a known position.
     */
    public double longitude;
    public double latitude;
    /**
     * When true, the Intent coordinates are used as given and no geocoding runs.
     */
    public boolean needNavigation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_web_view);
        // Views must be bound before initData, which sets up navButton and mapWebView.
        initViews();
        initData();
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.back_buttonId);
        addressText = (TextView) findViewById(R.id.address_text_view);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layoutId);
        navButton = (Button) findViewById(R.id.nav_buttonId);
        mapWebView = (WiseWebView) findViewById(R.id.map_webview);
        listView = (XExpandableListView) findViewById(R.id.group_list);
        hintText = (TextView) findViewById(R.id.bottom_hint);

        addressText.setText(LanguageManager.translate(""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With WebView history present the activity closes without setting a result or
                // running the exit transition; otherwise it returns its launching Intent as
                // RESULT_OK.
                if (mapWebView.canGoBack()) {
                    finish();
                } else {
                    Intent data = getIntent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    ActivityTransitions.finishTransition(TMShowMapActivity.this);
                }
            }
        });

        // 默认隐藏页面元素
        bottomLayout.setVisibility(View.GONE);
        navButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);

    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing double extras default to 0, so an absent currLatitude leaves the map in
            // address-only mode.
            title = getIntent().getStringExtra("titleValue");
            address = intent.getStringExtra("currAddressTag");
            latitude = intent.getDoubleExtra("currLatitude", 0);
            longitude = intent.getDoubleExtra("currLongitude", 0);
            needNavigation = intent.getBooleanExtra("isNeedNavigation", false);
        }

        navButton.setText("");
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts only when the latitude is positive, the same test loadMapUrl
                // uses to show this button.
                if (latitude > 0) {
                    MapNavigator.navigate(TMShowMapActivity.this, latitude, longitude,
                            address);
                }

            }
        });

        if (jsBridge == null) {
            jsBridge = new JsBridge();
        }
        // Registered before the first loadUrl so page scripts can reach JsBridge under the name
        // javaScriptObject.
        mapWebView.addJavascriptInterface(jsBridge, "javaScriptObject");

        if (!needNavigation) {
            // The address is passed as the task's only parameter; the result is delivered to
            // onPostExecute on the UI thread.
            new GeocodeTask().execute(address); // 通过异步方式将地址解析成经纬度
        } else {
            loadMapUrl();
        }
    }

    /**
     * <strong>坐标请求，将地址解析成经纬度。</strong>
     */
    public final void geocodeAddress() {
        RequestParams params = new RequestParams();
        params.put("address", address);
        // Server-side fallback used when the platform Geocoder finds nothing or fails.
        ApiClient.request("map/geocoder", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (JsonUtils.has(response, "success")) {
                    String coordinateStr = JsonUtils.getString(response, "success");
                    // The value is read as "longitude,latitude": for example "121.47,31.23" gives
                    // longitude 121.47 and latitude 31.23.
                    if (coordinateStr.contains(",")) {
                        // 用"," 分割成经度和纬度
                        String[] array = coordinateStr.split(",");
                        longitude = Double.parseDouble(array[0]);
                        latitude = Double.parseDouble(array[1]);
                    }

                }
                // Runs even when the response has no coordinates, so the page still loads in
                // address-only mode.
                loadMapUrl(); // 显示地图位置
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On failure only the base handler runs, and loadMapUrl is not called from here.
                super.onFailure(statusCode, headers, responseBody, error);
            }

        });
    }

    public final void loadMapUrl() {
        // For example, longitude 121.47 and latitude 31.23 give server +
        // "/map?lng=121.47&lat=31.23&address=..." followed by the encoded address and the mobile
        // token.
        if (latitude > 0) {
            navButton.setVisibility(View.VISIBLE);
            // 有坐标的则传入经纬度和地址
            mapUrl = WiseApplication.getServerUrl()
                    + "/map?lng=" + longitude
                    + "&lat=" + latitude + "&address="
                    + Uri.encode(address) + "&mobileToken="
                    + WiseApplication.getMobileToken();

        } else {
            navButton.setVisibility(View.GONE);
            // 无坐标的则只传入地址
            mapUrl = WiseApplication.getServerUrl()
                    + "/map?address=" + Uri.encode(address) + "&mobileToken="
                    + WiseApplication.getMobileToken();
        }
        mapWebView.setOnWebViewListener(this);
        // Cookies are synced for this URL before the load so the page request carries them.
        mapWebView.syncCookie(this, mapUrl);
        mapWebView.loadUrl(mapUrl);
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageFinished(WebView view) {

    }

    @Override
    public void onPageError() {

    }

    @Override
    public void onTitleChanged(String addressText) {
        // The page title fills the header only when the Intent gave no title or an empty one.
        if (title == null || "".equals(title)) {
            this.addressText.setText(addressText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity.
        mapWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapWebView.onResume();
        if (jsBridge == null) {
            jsBridge = new JsBridge();
        }
        // Registers the same JsBridge instance again on each resume, creating it only if it is
        // still null.
        mapWebView.addJavascriptInterface(jsBridge, "javaScriptObject");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // The WebView is destroyed before the base class tears down the activity.
        mapWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with WebView history closes the activity instead of going back a page; any other
        // key, or Back without history, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mapWebView.canGoBack())) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JsBridge {

        @JavascriptInterface
        public void showDetailCustomer(String accountId, String accountName) {
            Intent i = new Intent(TMShowMapActivity.this,
                    AccountHomePageActivity.class);
            i.putExtra("accountId", accountId);
            i.putExtra("accountName", accountName);

            i.putExtra("pageStatus", "READONLYPAGE");
            startActivity(i);

        }

        @JavascriptInterface
        public void goToThirdMapNavigation(final String customerName,
                                           final double latitude, final double longitude, final String address) {
            MapNavigator.navigate(TMShowMapActivity.this, latitude, longitude,
                    address);
        }
    }

    /**
     * 启动显示地图 Activity 时，通过异步方式将地址解析成经纬度
     */
    public class GeocodeTask extends
            AsyncTask<String, Integer, List<Address>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<Address> doInBackground(String... params) {

            LogUtils.log("TMAsyncTask", "doInBackground thread ID = "
                    + Thread.currentThread().getId());

            List<Address> list = null;
            try {
                // Each non-null address replaces the previous result, so only the last one counts;
                // initData passes just one. At most one match is requested.
                for (String address : params) {
                    if (address != null) {
                        Geocoder geocoder = new Geocoder(TMShowMapActivity.this,
                                Locale.getDefault());
                        list = geocoder.getFromLocationName(address, 1);
                    }
                }
            } catch (IOException e) {
                // On an IOException the list stays null, which makes onPostExecute fall back to
                // the server lookup.
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public void onPostExecute(List<Address> list) {
            LogUtils.log("TMAsyncTask", "onPostExecute thread ID = "
                    + Thread.currentThread().getId());

            LogUtils.log("TMAsyncTask", "任务执行完毕");

            // The first match supplies the coordinates; a null or empty list goes to the server
            // geocoder instead.
            if (list != null && list.size() > 0) {
                latitude = list.get(0).getLatitude();
                longitude = list.get(0).getLongitude();
                loadMapUrl();
            } else {
                geocodeAddress();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            LogUtils.log("TMAsyncTask", "onProgressUpdate thread ID = "
                    + Thread.currentThread().getId());
            // Only reached through publishProgress, which doInBackground here does not call.
            LogUtils.log("TMAsyncTask", "onProgressUpdate: " + values[0]);
        }

        @Override
        public void onCancelled() {

        }
    }

}
