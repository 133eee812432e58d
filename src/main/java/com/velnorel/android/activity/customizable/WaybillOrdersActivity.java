package com.velnorel.android.activity.customizable;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * Places the order of a waybill ("mobileWaybillOrder" of the waybill's home page, or "save and place
 * an order" of its form): started with the waybill's "entityName" and "entityId"; the order is sent
 * as the home page's cancel is (mobileWaybill/..., the waybill's id), and a placed order ends the
 * screen with result 6606, on which the callers reload.
 */
public class WaybillOrdersActivity extends BaseActivity {

	public static final int RESULT_ORDER_PLACED = 6606;

	private String entityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_orders_activity);
		entityId = getIntent().getStringExtra("entityId");
		((TextView) findViewById(R.id.waybill_orders_activity_title_tv)).setText(LanguageManager
				.translate("mobileWaybillOrder"));
		ImageView backImage = (ImageView) findViewById(R.id.waybill_orders_activity_back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExitTransition(WaybillOrdersActivity.this);
			}
		});
		Button orderButton = (Button) findViewById(R.id.waybill_orders_activity_order_btn);
		orderButton.setText(LanguageManager.translate("mobileWaybillOrder"));
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placeOrder();
			}
		});
	}

	private void placeOrder() {
		RequestParams params = new RequestParams();
		params.put("id", entityId);
		HttpUtils.post("mobileWaybill/placeOrder", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(WaybillOrdersActivity.this, JsonUtils.getErrorMessage(response, ""));
					return;
				}
				ToastUtils.showToast(WaybillOrdersActivity.this,
						LanguageManager.translateWithFallback("mobileWaybillOrder", "success"));
				setResult(RESULT_ORDER_PLACED);
				finish();
			}
		});
	}
}
