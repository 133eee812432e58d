/*
 * Shows one gold-exchange approval request and lets the user approve or refuse it. onCreate binds
 * the views and click listeners, then reads "exchangeId" from the intent and posts it as logId to
 * fetch the request's details. Those details fill the goods fields, and the status chooses the
 * layout: an editable remark and footer buttons while the request is pending, or a read-only
 * remark and result otherwise. The pass and refuse buttons post the same id with status 1 or 2 and
 * the typed remark. On success the screen switches to the read-only result. exchangeId is the
 * state that the load and the submit share.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.Map;

public class ExchangeMsgActivity extends BaseActivity {
	private TextView goodsNameText;
	private ImageView goodsImage;
	private TextView goodsPriceText;
	private TextView goodsNumText;
	private TextView goodsSumText;
	private TextView applyForText;
	private TextView readRemarkText;
	private EditText remarkEdit;

	private TextView passButton;
	private TextView refuseButton;

	private TextView resultText;
	private TextView resultLabel;
	private View resultSplit;

	private ImageView backImage;

	private RelativeLayout footerLayout;

	/**
	 * Set once in loadExchange from the intent extra and reused by both requests; it is null if
	 * the intent has no "exchangeId" extra.
	 */
	private String exchangeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_msg_activity_layout);

		bindViews();
		bindListeners();
		// This reads the exchange id from the intent and starts loading; it must
		// run after bindViews because the load callback writes into the bound views.
		loadExchange();
	}

	private void loadExchange() {
		Intent intent = getIntent();
		exchangeId = intent.getStringExtra("exchangeId");
		loadApprovalInfo(exchangeId);
	}

	private void bindListeners() {
		passButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}

	private void bindViews() {
		goodsNameText = (TextView) findViewById(R.id.exchange_msg_activity_goods_name_tv);
		goodsImage = (ImageView) findViewById(R.id.exchange_msg_activity_goods_img);
		goodsPriceText = (TextView) findViewById(R.id.exchange_msg_activity_goods_price_value);
		goodsNumText = (TextView) findViewById(R.id.exchange_msg_activity_goods_num_value);
		goodsSumText = (TextView) findViewById(R.id.exchange_msg_activity_goods_sum_value);
		applyForText = (TextView) findViewById(R.id.exchange_msg_activity_goods_apply_for_value);
		readRemarkText = (TextView) findViewById(R.id.exchange_msg_activity_goods_read_remark_value);
		remarkEdit = (EditText) findViewById(R.id.exchange_msg_activity_goods_remark_value);

		passButton = (TextView) findViewById(R.id.exchange_msg_activity_pass_btn);
		refuseButton = (TextView) findViewById(R.id.exchange_msg_activity_refuse_btn);

		resultText = (TextView) findViewById(R.id.exchange_msg_activity_goods_result_value);
		resultLabel = (TextView) findViewById(R.id.exchange_msg_activity_goods_result_label);
		resultSplit = findViewById(R.id.exchange_msg_activity_goods_result_split);
		
		backImage = (ImageView) findViewById(R.id.exchange_msg_activity_back_img);
		footerLayout = (RelativeLayout) findViewById(R.id.exchange_msg_activity_footer_layout);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The codes sent here match the status values the load response uses: 1 shows as agreed
		// and 2 as refused. The remark is read at click time, so an empty field sends an empty
		// string.
		switch (v.getId()) {
		case R.id.exchange_msg_activity_back_img:
			finish();
			break;
		case R.id.exchange_msg_activity_refuse_btn:
			submitApproval(exchangeId, 2, remarkEdit.getText().toString());
			break;
		case R.id.exchange_msg_activity_pass_btn:
			submitApproval(exchangeId, 1, remarkEdit.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the loading dialog before posting. onSuccess dismisses it after both the error branch
	 * and the data branch.
	 */
	private void loadApprovalInfo(String logId) {
		RequestParams params = new RequestParams();
		params.put("logId", logId);

		DialogUtils.showLoading(this).show();

		HttpUtils.post("mobileApp/getGoldExchangeApprovalInfo", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseContent) {
						if (JsonUtils.isErrorResponse(responseContent)) {
							ToastUtils.showToast(ExchangeMsgActivity.this,
									JsonUtils.getErrorMessage(responseContent));
						} else {

							Map<String, String> data = JsonUtils
									.parseMap(responseContent);

							// default_avatar is passed for both drawable arguments, so one image
							// covers both of the loader's fallback cases.
							ImageLoader.displayImage(
									ExchangeMsgActivity.this,
									goodsImage,
									data.get("photoFileUrl"),
									Integer.valueOf(R.drawable.default_avatar),
									Integer.valueOf(R.drawable.default_avatar));

							// Each key must match the response's field names exactly as written; a
							// missing key gives null, which setText shows as empty.
							goodsNameText.setText(data.get("descrition"));
							goodsNumText.setText(data.get("number"));
							goodsPriceText.setText(data.get("goldValue"));
							applyForText.setText(data.get("actionUserName"));
							goodsSumText.setText(data.get("totalGoldValue"));

							// "1" and "2" set the result text. Any other status that is not "0"
							// still shows the read-only layout but leaves resultText without text.
							String status = data.get("status");

							// "0" means the exchange still awaits approval
							if ("0".equals(status)) {
								remarkEdit.setHint(LanguageManager
										.translate("enterNoteContent"));
								footerLayout.setVisibility(View.VISIBLE);
							} else {

								// The read-only branch swaps the editable remark for the stored
								// one, and the footer stays in its layout default.
								remarkEdit.setVisibility(View.GONE);

								readRemarkText.setVisibility(View.VISIBLE);
								readRemarkText.setText(data.get("remark"));

								resultLabel.setVisibility(View.VISIBLE);
								resultText.setVisibility(View.VISIBLE);

								if ("1".equals(status)) {
									resultText.setText(LanguageManager
											.translate("auditAgree"));
								} else if ("2".equals(status)) {
									resultText.setText(LanguageManager
											.translate("auditRefuse"));
								}

							}
						}
						DialogUtils.dismissLoading();
					}

				});
	}

	/**
	 * No loading dialog is shown for this post. status and remark are captured by the callback, so
	 * the screen reflects exactly what was sent.
	 */
	private void submitApproval(String logId, int status, String remark) {
		RequestParams params = new RequestParams();
		params.put("logId", logId);
		params.put("status", status);
		params.put("remark", remark);

		HttpUtils.post("mobileApp/approvalGoldExchange", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseContent) {
						// On an error reply only a toast appears and the editable layout stays, so
						// the user can try again.
						if (JsonUtils.isErrorResponse(responseContent)) {
							ToastUtils.showToast(ExchangeMsgActivity.this,
									JsonUtils.getErrorMessage(responseContent));
						} else {
							// Rebuilds the same read-only layout as a non-pending load, and also
							// shows resultSplit. readRemarkText takes the remark that was just
							// submitted.
							remarkEdit.setVisibility(View.GONE);
							footerLayout.setVisibility(View.GONE);

							resultSplit.setVisibility(View.VISIBLE);
							resultLabel.setVisibility(View.VISIBLE);
							resultText.setVisibility(View.VISIBLE);

							readRemarkText.setText(remark);

							// Any status other than 1 shows the refuse text; onClick only passes 1
							// or 2.
							if (status == 1) {
								resultText.setText(LanguageManager
										.translate("auditAgree"));
							} else {
								resultText.setText(LanguageManager
										.translate("auditRefuse"));
							}

							ToastUtils.showToast(ExchangeMsgActivity.this,
									JsonUtils.getMessage(responseContent,
											"success"));
						}
					}

				});
	}
}
