/*
 * Collects a gold reward amount, paid from a gold pool, an account balance or both, then checks it
 * and either posts it to the server or hands it back to the calling screen. onCreate binds the
 * views and listeners, then reads the intent extras. For the "GoldAwardSendProvider" source, the
 * balance and the pool come from two chained requests before the payment views are set up; for
 * other sources they come from extras. paymentMode (0 pool, 1 account, 2 mixture) is picked in a
 * bottom popup. It decides which input rows show and which inputs updateGoldTotal adds. Every edit
 * in either input refreshes the total, and the reward button checks the amounts against goldPool
 * and accountBalance before going on.
 */
package com.velnorel.android.activity.common;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

/**
 * Serves as the TextWatcher for both amount inputs and as the dismiss listener for the payment
 * popup. Clicks on the activity views and the popup views all arrive at the single onClick
 * override.
 */
public class GoldRewardActivity extends BaseActivity implements TextWatcher,
		OnDismissListener {

	private TextView userNameView;

	private EditText goldPoolEdit;
	private EditText accountBalanceEdit;
	private EditText contentEdit;
	private TextView goldNumView;
	private TextView rewardButton;
	private TextView paymentMethodChangeView;
	private TextView paymentMethodView;
	private ImageView backButton;
	private RelativeLayout rootLayout;
	private RelativeLayout goldPoolLayout;
	private RelativeLayout accountBalanceLayout;
	private RelativeLayout userLayout;

	private PopupWindow paymentPopup;

	private GoogleIconTextView popupCloseIcon;
	private RelativeLayout goldPoolOption;
	private RelativeLayout accountBalanceOption;
	private RelativeLayout mixtureOption;

	private GoogleIconTextView goldPoolDone;
	private GoogleIconTextView accountBalanceDone;
	private GoogleIconTextView mixtureDone;
	
	private TextView goldPoolDescribe;
	private TextView accountBalanceDescribe;

	// 支付方式
	private int paymentMode;

	/**
	 * Read from the "fromPager" extra and chooses one of three flows. "GoldAwardSendProvider"
	 * loads the balances from the server and posts to the mobileGold endpoint. "FreshActivity"
	 * returns the amounts without any request. Any other value posts to the mobileApp endpoint
	 * with activityId.
	 */
	private String sourcePage;
	/**
	 * Set only in the provider flow and sent as the "toUser" request parameter.
	 */
	private String targetUser;
	private String activityId;
	/**
	 * Defaults to -1 when the extra is missing, so any positive pool input fails the balance
	 * check. In the provider flow, Integer.MAX_VALUE from the server marks the pool as uncapped.
	 */
	private int goldPool;
	private boolean uncapped; // 金币池是否无限额
	/**
	 * When false, the popup hides the pool and mixture options and initPaymentViews switches to
	 * account payment.
	 */
	private boolean poolAvailable;
	/**
	 * Defaults to -1 from extras; in the provider flow it stays 0 until the user gold request
	 * succeeds.
	 */
	private int accountBalance;
	/**
	 * Built in onClick before submitReward, because the asynchronous success callback returns it
	 * as the result data.
	 */
	private Intent resultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_reward_activity_layout);
		
		// Must run first, because setListeners and setupFromExtras dereference the view fields it
		// assigns.
		findViews();
		setListeners();
		setupFromExtras();
	}

	private void setupFromExtras() {
		sourcePage = getIntent().getStringExtra("fromPager");
		String user = getIntent().getStringExtra("userName");
		if ("GoldAwardSendProvider".equals(sourcePage)) {
			targetUser = getIntent().getStringExtra("toUser");
			// The payment views are configured only after both chained requests succeed; until
			// then paymentMode keeps its default of 0.
			loadUserGoldValue(user);
		} else {
			activityId = getIntent().getStringExtra("activityId");
			uncapped = getIntent().getBooleanExtra("uncapped", false);
			goldPool = getIntent().getIntExtra("goldPool", -1);
			accountBalance = getIntent().getIntExtra("accountBalance", -1);
			poolAvailable = getIntent().getBooleanExtra("poolIsAvailable", false);
			
			// Shows a total of 0 before any input, using the resource's format pattern.
			goldNumView.setText(String.format(
					getResources().getString(R.string.gold_reward_value), 0));
			initPaymentViews(user);
		}
	}

	/**
	 * Runs once per flow. If the pool is unusable (for example poolAvailable true but goldPool 0),
	 * it forces mode 1 and shows only the account row. Otherwise paymentMode stays 0 and the row
	 * visibility is left as it is.
	 */
	private void initPaymentViews(String user) {
		if (!poolAvailable || goldPool == 0) {
			// 不可用或者用户金币池的值为0时，隐藏金币池输入，改用账户余额支付
			paymentMode = 1;
			setPaymentMethodText(LanguageManager.translate("accountGold"));
			goldPoolLayout.setVisibility(View.GONE);
			accountBalanceLayout.setVisibility(View.VISIBLE);
		} else {
			setPaymentMethodText(LanguageManager.translate("goldPool"));
		}
		// The "FreshActivity" flow never calls submitReward, so the reason field, which
		// submitReward requires, can be hidden along with the user row.
		if ("FreshActivity".equals(sourcePage)) {
			userLayout.setVisibility(View.GONE);
			contentEdit.setVisibility(View.GONE);
		} else {
			userNameView.setText(user);
		}
	}

	private void setListeners() {
		rewardButton.setOnClickListener(this);
		goldPoolEdit.addTextChangedListener(this);
		accountBalanceEdit.addTextChangedListener(this);
		paymentMethodChangeView.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void findViews() {
		userNameView = (TextView) findViewById(R.id.gold_reward_activity_user);
		goldPoolEdit = (EditText) findViewById(R.id.gold_reward_activity_gold_pool_edit_text);
		accountBalanceEdit = (EditText) findViewById(R.id.gold_reward_activity_account_balance_edit_text);
		contentEdit = (EditText) findViewById(R.id.gold_reward_activity_content);
		goldNumView = (TextView) findViewById(R.id.gold_reward_activity_gold_num_show);
		rewardButton = (TextView) findViewById(R.id.gold_reward_activity_gold_reward_tv);
		paymentMethodChangeView = (TextView) findViewById(R.id.gold_reward_activity_payment_method_change);
		rootLayout = (RelativeLayout) findViewById(R.id.gold_reward_activity_layout);
		goldPoolLayout = (RelativeLayout) findViewById(R.id.gold_reward_activity_gold_pool);
		accountBalanceLayout = (RelativeLayout) findViewById(R.id.gold_reward_activity_account_balance);
		paymentMethodView = (TextView) findViewById(R.id.gold_reward_activity_payment_method);
		backButton = (ImageView) findViewById(R.id.gold_reward_activity_title_back_btn);
		userLayout = (RelativeLayout) findViewById(R.id.gold_reward_activity_user_layout);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Handles IDs from both the activity layout and the popup layout, because
		// setPopupListeners registers this activity on the popup's views.
		switch (v.getId()) {
		case R.id.gold_reward_activity_title_back_btn:
			this.finish();
			break;
		case R.id.gold_reward_activity_gold_reward_tv: {
			// Both inputs are read whatever the mode. Switching to pool or account mode clears the
			// hidden input, so it counts as 0; mixture mode keeps both inputs.
			int poolReward = parseInputGold(goldPoolEdit);
			int accountReward = parseInputGold(accountBalanceEdit);
			
			// Example: goldPool 50 and a pool input of 80 show the toast and stop. An uncapped
			// pool of Integer.MAX_VALUE can never be exceeded.
			if (poolReward > goldPool) {
				ToastUtils.showToast(this,
						LanguageManager.translate("goldPoolNotEnough"));
				break;
			}
			if (accountReward > accountBalance) {
				ToastUtils.showToast(this,
						LanguageManager.translate("accountBalanceNotEnough"));
				break;
			}
			// Catches both inputs being empty, which parse to 0 + 0.
			if (poolReward + accountReward <= 0) {
				ToastUtils.showToast(this,
						LanguageManager.translate("rewardAmountAtLeastOneGold"));
				break;
			}
			
			if ("GoldAwardSendProvider".equals(sourcePage)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The extras mirror the request parameters so the caller gets the same split and
				// reason once the server accepts the reward.
				resultIntent = new Intent();
				resultIntent.putExtra("goldValue", poolReward + accountReward);
				resultIntent.putExtra("costPoolValue", poolReward);
				resultIntent.putExtra("costUserValue", accountReward);
				resultIntent.putExtra("rewardInfo", contentEdit.getText().toString());
				// submitReward can still return early on an empty reason; in that case
				// resultIntent is built but never returned.
				submitReward(poolReward + accountReward, poolReward, accountReward, true);
			} else if("FreshActivity".equals(sourcePage)){
				Intent data = new Intent();
				data.putExtra("goldValue", poolReward + accountReward);
				data.putExtra("costPoolValue", poolReward);
				data.putExtra("costUserValue", accountReward);
				// Result code 5002 is also what the provider flow returns after a successful
				// request; here no request is made.
				setResult(5002, data);
				this.finish();
			} else {
				// Posts with activityId, and a successful response finishes with RESULT_OK.
				submitReward(poolReward + accountReward, poolReward,
						accountReward, false);
			}
		}
			break;
		case R.id.gold_reward_activity_payment_method_change:
			showPaymentPopup();
			break;
		// Only this case checks for null. The option cases dismiss directly because they can be
		// clicked only while a popup built by showPaymentPopup exists.
		case R.id.pay_methods_popup_layout_title_close:
			if (paymentPopup != null && paymentPopup.isShowing()) {
				paymentPopup.dismiss();
			}
			break;
		case R.id.pay_methods_gold_pool:
			paymentPopup.dismiss();
			paymentMode = 0;
			goldPoolLayout.setVisibility(View.VISIBLE);
			accountBalanceLayout.setVisibility(View.GONE);
			setPaymentMethodText(LanguageManager.translate("goldPool"));
			// Clearing the input fires afterTextChanged, so the total is already recomputed; the
			// explicit call then refreshes it for the new mode.
			accountBalanceEdit.setText(null);
			updateGoldTotal();
			break;
		case R.id.pay_methods_account_balance:
			paymentPopup.dismiss();
			paymentMode = 1;
			goldPoolLayout.setVisibility(View.GONE);
			accountBalanceLayout.setVisibility(View.VISIBLE);
			setPaymentMethodText(LanguageManager.translate("accountGold"));
			goldPoolEdit.setText(null);
			updateGoldTotal();
			break;
		case R.id.pay_methods_mixture:
			paymentPopup.dismiss();
			// Both inputs keep their text, so the total becomes their sum at once.
			paymentMode = 2;
			goldPoolLayout.setVisibility(View.VISIBLE);
			accountBalanceLayout.setVisibility(View.VISIBLE);
			// Uses its own translated label instead of the "payWithMethod" pattern from
			// setPaymentMethodText.
			paymentMethodView
					.setText(LanguageManager.translate("rewardUseAccountBalanceAndGoldPool"));
			updateGoldTotal();
			break;
		default:
			break;
		}
	}

	private void setPaymentMethodText(String payMethod) {
		// The translated pattern is expected to have one placeholder, which receives the method
		// name.
		paymentMethodView.setText(String.format(LanguageManager.translate("payWithMethod"), payMethod));
	}

	/**
	 * Picks the inputs that count for the current mode. Example: in mode 2 with pool "30" and
	 * account "20", it shows and returns 50; in mode 0 the same inputs give 30.
	 */
	private int updateGoldTotal() {
		int poolReward = parseInputGold(goldPoolEdit);
		int accountReward = parseInputGold(accountBalanceEdit);
		int total = 0;
		switch (paymentMode) {
		case 0: // 金币池
			total = poolReward;
			break;
		case 1:
			// 账户余额
			total = accountReward;
			break;
		case 2:
			// 混合
			total = poolReward + accountReward;
			break;
		}
		goldNumView.setText(String.format(getResources().getString(R.string.gold_reward_value), total));
		return total;
	}

	private int parseInputGold(EditText goldEdit) {
		String temp = goldEdit.getText().toString();
		// An empty input counts as 0. Integer.parseInt throws NumberFormatException for text that
		// is not a valid int, such as a value above Integer.MAX_VALUE.
		return !TextUtils.isEmpty(temp)?Integer.parseInt(temp):0;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Both amount inputs share this watcher, so an edit in either one recomputes the total for the
	 * current mode.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateGoldTotal();
	}

	/**
	 * Builds a new popup on every open, dismissing a showing one first, so the option views and
	 * their check marks always match the current paymentMode and pool state.
	 */
	private void showPaymentPopup() {
		if (paymentPopup != null && paymentPopup.isShowing()) {
			paymentPopup.dismiss();
		}
		paymentPopup = new PopupWindow(GoldRewardActivity.this);
		paymentPopup.setHeight(LayoutParams.WRAP_CONTENT);
		paymentPopup.setWidth(LayoutParams.MATCH_PARENT);
		paymentPopup.setBackgroundDrawable(new BitmapDrawable());
		paymentPopup.setOutsideTouchable(true);
		paymentPopup.setTouchable(true);
		paymentPopup.setFocusable(true);
		paymentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		paymentPopup.setAnimationStyle(R.style.pay_methods_popup_anim_style);
		View view = LayoutInflater.from(this).inflate(
				R.layout.pay_methods_popup_layout, null);
		// Must come before setPopupListeners, which sets listeners on the fields this call
		// assigns.
		bindPopupViews(view);
		setPopupListeners();
		updatePopupDescriptions();
		paymentPopup.setContentView(view);
		// Dims the activity window to 0.3 alpha while the popup shows; onDismiss restores full
		// alpha.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		paymentPopup.showAtLocation(rootLayout, Gravity.BOTTOM
				| Gravity.CLIP_HORIZONTAL, 0, 0);
		paymentPopup.setOnDismissListener(this);
	}

	private void bindPopupViews(View view) {
		popupCloseIcon = (GoogleIconTextView) view
				.findViewById(R.id.pay_methods_popup_layout_title_close);
		goldPoolOption = (RelativeLayout) view
				.findViewById(R.id.pay_methods_gold_pool);
		accountBalanceOption = (RelativeLayout) view
				.findViewById(R.id.pay_methods_account_balance);
		mixtureOption = (RelativeLayout) view
				.findViewById(R.id.pay_methods_mixture);
		goldPoolDone = (GoogleIconTextView) view.findViewById(R.id.pay_methods_gold_pool_done);
		accountBalanceDone = (GoogleIconTextView) view.findViewById(R.id.pay_methods_account_balance_done);
		mixtureDone = (GoogleIconTextView) view.findViewById(R.id.pay_methods_mixture_done);
		goldPoolDescribe = (TextView) view
				.findViewById(R.id.pay_methods_gold_pool_describe);
		accountBalanceDescribe = (TextView) view
				.findViewById(R.id.pay_methods_account_balance_describe);
		
		// mode
		switch (paymentMode) {
		case 0: // 金币池
			// Only the current mode's check mark is made visible; the other marks keep their
			// layout visibility.
			goldPoolDone.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 账户余额
			accountBalanceDone.setVisibility(View.VISIBLE);
			break;
		case 2:
			// 混合
			mixtureDone.setVisibility(View.VISIBLE);
			break;
		}
		
		// 如果金币池当前不可用，则隐藏金币池和混合两个选项
		if(!poolAvailable) {
			// The account balance option stays visible in all cases, so a fallback payment method
			// always remains.
			goldPoolOption.setVisibility(View.GONE);
			mixtureOption.setVisibility(View.GONE);
		}
	}

	private void setPopupListeners() {
		popupCloseIcon.setOnClickListener(this);
		goldPoolOption.setOnClickListener(this);
		accountBalanceOption.setOnClickListener(this);
		mixtureOption.setOnClickListener(this);
	}

	private void updatePopupDescriptions() {
		// An uncapped pool shows a fixed text instead of Integer.MAX_VALUE. Otherwise the raw
		// number is appended, which is -1 when the extra was missing.
		if (uncapped) {
			// 无限额，直接显示无限额描述
			goldPoolDescribe.setText(LanguageManager.translate("goldNotMax"));
		} else {
			// 显示可用金币值
			String desc = LanguageManager.translate("canRewardGoldPoolIs") + goldPool;
			goldPoolDescribe.setText(desc);
		}
		accountBalanceDescribe.setText(LanguageManager.translate("canRewardAccountBalanceIs") + accountBalance);
	}

	/**
	 * gold is the pool and account amounts added together. fromProvider chooses both the endpoint
	 * and which identifier goes in the request: toUser or activityId.
	 */
	private void submitReward(final int gold, int pool, int account,
			boolean fromProvider) {
		final GoldRewardActivity that = this;
		String content = contentEdit.getText().toString();
		// An empty reason stops here, before the loading dialog appears, so no dismiss is needed.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(this, LanguageManager.translate("enterAReasonForReward"));
			return;
		}
		String url = "mobileApp/createGoldReward";
		RequestParams params = new RequestParams();
		if (fromProvider) {
			url = "mobileGold/createGoldReward";
			params.put("toUser", targetUser);
		} else {
			params.put("activityId", activityId);
		}
		params.put("goldValue", gold);
		params.put("costPoolValue", pool);
		params.put("costUserValue", account);
		params.put("content", content);
		// Paired with dismissLoading in onSuccess, the only callback overridden here.
		DialogUtils.showLoading(this);
		HttpUtils.sendRequest(url, params,new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtils.d("AsyncHttpClient", content);
				DialogUtils.dismissLoading();
				// On an error response, the server's message is shown and the screen stays open so
				// the user can retry.
				if (JsonUtils.isError(content)) {
					Toast.makeText(GoldRewardActivity.this, JsonUtils.getErrorMessage(content),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only a response with a "success" key counts as done; its value is shown as
					// the toast text before the screen finishes.
					if (JsonUtils.hasKey(content, "success")) {
						String data = JsonUtils.getString(content, "success");
						Toast.makeText(GoldRewardActivity.this, data,
								Toast.LENGTH_SHORT).show();
						if ("GoldAwardSendProvider".equals(sourcePage)) {
							// The provider flow returns 5002 with the amounts and reason prepared
							// in onClick.
							that.setResult(5002, resultIntent);
						} else {
							that.setResult(Activity.RESULT_OK);
						}
						that.finish();
					} else {
						Toast.makeText(GoldRewardActivity.this,
								LanguageManager.translate("requestDataFailed"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * First step of the provider flow. On an error response the pool is never requested and
	 * initPaymentViews never runs. On success, "userGoldValue" is parsed as an int before the pool
	 * request starts.
	 */
	private void loadUserGoldValue(final String user) {
		HttpUtils.sendRequest("mobileApp/getUserGoldValue", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.isError(content)) {
							ToastUtils.showToast(GoldRewardActivity.this,
									JsonUtils.getErrorMessage(content));
						} else {
							Map<String, String> data = JsonUtils
									.toMap(content);
							accountBalance = Integer
									.parseInt(data.get("userGoldValue"));
							loadUserGoldPool(user);
						}
					}
				});
	}

	/**
	 * Second step of the provider flow. It sets the pool fields from "userGoldPool" and then
	 * configures the payment views with the user name passed through both requests.
	 */
	private void loadUserGoldPool(final String user) {
		HttpUtils.sendRequest("mobileApp/getUserGoldPool", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Map<String, String> data = JsonUtils
									.toMap(content);
						
						// A missing or empty value marks the pool as unavailable with 0 gold,
						// which makes initPaymentViews switch to account payment.
						if (TextUtils.isEmpty(data.get("userGoldPool"))) {
							// 金币池不可用，值为0，且非无限额
							poolAvailable = false;
							goldPool = 0;
							uncapped = false;
						} else {
							// 无限额（值为int最大值，且开放）时，显示无限额描述，否则显示可用金币数。
							poolAvailable = true;
							goldPool = Integer.parseInt(JsonUtils.toMap(
									content).get("userGoldPool"));
							// Only an exact Integer.MAX_VALUE sets uncapped; any other parsed
							// value leaves it at its default of false.
							if (goldPool == Integer.MAX_VALUE) {
								uncapped = true;
							}
						}
						initPaymentViews(user);
					}
				});
	}
}
