/*
 * Gold-coin shop screen: it sets up the grid and title, requests the goods list, and binds the
 * back button. The list arrives asynchronously. Its "success" field is parsed into string maps
 * that back the grid adapter, and tapping an item opens the details screen with that item's map.
 * Until the reply arrives, the grid has no adapter.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.crm.GoldExchangeGridViewAdapter;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldExchangeActivity extends BaseActivity {

    private GridView goodsGridView;
    private GoldExchangeGridViewAdapter goldAdapter;

    private ImageView backButton;
    private TextView titleTextView;

    /**
     * Replaced as a whole by the parsed reply; a new adapter is built from it each time a reply
     * succeeds.
     */
    private ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_exchange_list_view_activity);

        // Views are looked up before the request starts because the reply handler writes to
        // goodsGridView.
        initViews();

        loadGoodsList();

        initListener();
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        goodsGridView = (GridView) findViewById(R.id.gold_exchange_list_view_activity_gridview);
        titleTextView = (TextView) findViewById(R.id.gold_exchange_list_view_activity_title_tv);
        backButton = (ImageView) findViewById(R.id.gold_exchange_list_view_activity_back_btn);
        titleTextView.setText(LanguageManager.translate("goldCoinMall"));
    }

    private void loadGoodsList() {
        // Posts with no parameters.
        HttpUtils.post("mobileGold/getGoodsList", null, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("GoldExchangeList", response);
                // An error reply shows its message in a long toast; a reply with neither an error
                // nor a success field changes nothing.
                if (JsonUtils.isError(response)) {
                    ToastUtils.showLongToast(GoldExchangeActivity.this, JsonUtils.getErrorMessage(response, ""));
                } else if (JsonUtils.hasField(response, "success")) {
                    String status = JsonUtils.getField(response, "success");
                    // The value under success is parsed into a list with one string map per item.
                    goodsList = JsonUtils.parseList(status, new TypeToken<ArrayList<HashMap<String, String>>>() {
                    });
                    GoldExchangeGridViewAdapter.ButtonClickListener buttonClickListener = new GoldExchangeGridViewAdapter.ButtonClickListener() {
                        @Override
                        public void onClick(int position, ViewGroup grid, HashMap<String, String> dataMap) {
                            // 以下功能是：弹出商品详情
                            Intent goldDetailsIntent = new Intent(GoldExchangeActivity.this, GoldExchangeDetailsActivity.class);
                            // HashMap is Serializable, so the tapped item's whole map travels as
                            // one extra.
                            goldDetailsIntent.putExtra("dataMap", dataMap);
                            startActivity(goldDetailsIntent);
                        }
                    };
                    goldAdapter = new GoldExchangeGridViewAdapter(GoldExchangeActivity.this, goodsList, buttonClickListener);
                    goodsGridView.setAdapter(goldAdapter);
                }
            }
        });
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen with the default transition.
                finish();
            }
        });
    }


}
