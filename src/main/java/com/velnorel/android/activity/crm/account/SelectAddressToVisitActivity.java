/*
 * Shows the addresses that can be visited for one account and its contacts, and opens
 * EventActivity for the address the user taps. onCreate reads the account map, contact list and
 * source page from the launching intent, and buildAddressList turns them into labelled sections in
 * the shared container. Each address row starts EventActivity with request code 2 and passes along
 * the account fields, the contact fields and the tapped address. When that activity returns result
 * code 1010 with data, onActivityResult passes the same data back to this screen's caller and
 * closes this screen.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectAddressToVisitActivity extends BaseActivity {

	private LinearLayout container;
	/**
	 * Replaced in onCreate by the "accountData" intent extra, so it is null when the caller sent
	 * no such extra; the keys read from it are "accountId", "accountName" and "address".
	 */
	private HashMap<String, String> accountData = new HashMap<String, String>();// 客户
	private String accountId;
	private String accountName;
	private String address;

	/**
	 * Each map is read by the keys "contactId", "contactName" and "address"; like accountData, it
	 * is null when the extra is absent.
	 */
	private ArrayList<Map<String, String>> contactData = new ArrayList<Map<String, String>>();// 联系人
	/**
	 * The value "ContactHomePage" makes the account-address row also forward the first contact in
	 * contactData.
	 */
	private String fromPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reuses the phone-number selection layout and its row views, then hides the call, SMS,
		// value and colon parts so that only the address text is left.
		setContentView(R.layout.select_phone_number_to_call_activity_layout_view);

		ImageView btnBack = (ImageView) findViewById(R.id.select_phone_number_to_call_return);
		container = (LinearLayout) findViewById(R.id.select_phone_number_to_call_activity_layout_container);
		TextView title = (TextView) findViewById(R.id.select_phone_number_to_call_activity_label);

		title.setText(R.string.select_address_to_visit);

		Intent intent = this.getIntent();

		accountData = (HashMap<String, String>) intent.getSerializableExtra("accountData");
		contactData = (ArrayList<Map<String, String>>) intent.getSerializableExtra("contactData");

		fromPage = intent.getStringExtra("from");

		// Without accountData, accountId, accountName and address stay null, so buildAddressList
		// skips the account section and the contact rows send no account extras.
		if (accountData != null) {

			accountId = accountData.get("accountId");
			accountName = accountData.get("accountName");
			address = accountData.get("address");

		}
		// The fields above must be filled before this call, because the row listeners it creates
		// read accountId, accountName, address and fromPage when tapped.
		buildAddressList();

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SelectAddressToVisitActivity.this.finish();
				// Runs after finish() so that the helper can apply its exit transition to this
				// activity.
				ActivityTransitions.finishWithAnimation(SelectAddressToVisitActivity.this);

			}
		});

	}

	/**
	 * Adds an account section only when the account address is non-empty, then adds one section
	 * for each contact whose address is non-empty. For example, three contacts of which one has an
	 * empty address give the account section plus two contact sections. Each section is a vertical
	 * LinearLayout that holds the entity label and name, a divider, and a row container with the
	 * address and its own divider.
	 */
	private void buildAddressList() {

		// ==========================处理客户地址列表==========================
		if (accountData != null && address != null && !address.equals("")) {

			// 包含客户标签和名称的活动内容容器
			LinearLayout accountLabelAndNameContainer = new LinearLayout(this);
			accountLabelAndNameContainer.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			accountLabelAndNameContainer.setOrientation(LinearLayout.VERTICAL);
			// 客户标签和名称
			View identityLabelView = getLayoutInflater().inflate(
					R.layout.select_phone_number_to_call_activity_label_view, null);
			TextView identityLabelTextView = (TextView) identityLabelView
					.findViewById(R.id.select_phone_number_to_call_activity_entity_label);
			TextView entityValueTextView = (TextView) identityLabelView
					.findViewById(R.id.select_phone_number_to_call_activity_entity_name);

			identityLabelTextView.setText(LanguageManager
					.translate("account"));
			entityValueTextView.setText(accountName);
			accountLabelAndNameContainer.addView(identityLabelView);
			addDivider(accountLabelAndNameContainer);

			// 客户地址列表
			LinearLayout accountNumberContainer = new LinearLayout(this);
			accountNumberContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			View accountNumberView = this.getLayoutInflater().inflate(
					R.layout.select_phone_number_to_call_activity_number_view, null);

			// The call and SMS buttons belong to the reused phone row and are hidden because this
			// row only selects an address.
			accountNumberView.findViewById(R.id.select_phone_number_to_call_activity_send_phone)
					.setVisibility(View.GONE);
			accountNumberView.findViewById(R.id.select_phone_number_to_call_activity_send_sms)
					.setVisibility(View.GONE);

			accountNumberView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(SelectAddressToVisitActivity.this,
							EventActivity.class);
					// The same two fixed extras are sent by the contact rows, so EventActivity
					// gets the same setup from either kind of row.
					intent.putExtra("systemTypeCode", 2);
					intent.putExtra("pageTransParam", "homePage");
					intent.putExtra("accountId", accountId);
					intent.putExtra("accountName", accountName);
					intent.putExtra("address", address);

					// 如果从联系人页面跳转，保存联系人id
					if (fromPage != null && fromPage.equals("ContactHomePage")) {

						Map<String, String> item = contactData.get(0);

						String cid = item.get("contactId");
						String cname = item.get("contactName");

						intent.putExtra("contactId", cid);
						intent.putExtra("contactName", cname);

					}

					// Request code 2 is the only code that onActivityResult handles.
					startActivityForResult(intent, 2);

				}
			});

			TextView accountNumberLabel = (TextView) accountNumberView
					.findViewById(R.id.select_phone_number_to_call_activity_phone_label);
			TextView accountNumberTextView = (TextView) accountNumberView
					.findViewById(R.id.select_phone_number_to_call_activity_phone_value);
			TextView colonTextView = (TextView) accountNumberView
					.findViewById(R.id.select_phone_number_to_call_activity_colon);

			accountNumberLabel.setText(LanguageManager.translate("phone"));
			// The second setText replaces the translated label, so the label view shows the
			// address.
			accountNumberLabel.setText(address);
			accountNumberTextView.setVisibility(View.GONE);
			colonTextView.setVisibility(View.GONE);

			accountNumberContainer.addView(accountNumberView);
			addDivider(accountNumberContainer);
			accountLabelAndNameContainer.addView(accountNumberContainer);

			// 添加单个客户内容容器
			container.addView(accountLabelAndNameContainer);
			addDivider(container);

		}

		// ==========================处理联系人地址列表==========================
		if (contactData != null) {

			for (Map<String, String> item : contactData) {

				String cid = item.get("contactId");
				String cname = item.get("contactName");
				final String caddress = item.get("address");

				// A contact whose address is null or empty gets no section at all, including no
				// name label.
				if (caddress != null && !caddress.equals("")) {

					// 添加标签和名称
					LinearLayout identityLabelContainer = new LinearLayout(this);
					identityLabelContainer.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					identityLabelContainer.setOrientation(LinearLayout.VERTICAL);

					View contactIdentityLabelView = getLayoutInflater().inflate(
							R.layout.select_phone_number_to_call_activity_label_view, null);
					TextView centityLabelTextView = (TextView) contactIdentityLabelView
							.findViewById(R.id.select_phone_number_to_call_activity_entity_label);
					TextView centityValueTextView = (TextView) contactIdentityLabelView
							.findViewById(R.id.select_phone_number_to_call_activity_entity_name);

					centityLabelTextView.setText(LanguageManager.translate("contact"));//联系人
					centityValueTextView.setText(cname);
					identityLabelContainer.addView(contactIdentityLabelView);
					addDivider(identityLabelContainer);

					// 添加地址
					final String captureCid = cid;
					final String captureCname = cname;

					LinearLayout contactNumberContainer = new LinearLayout(this);
					contactNumberContainer.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					contactNumberContainer.setOrientation(LinearLayout.VERTICAL);

					View contactNumberView = getLayoutInflater().inflate(
							R.layout.select_phone_number_to_call_activity_number_view, null);

					contactNumberView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(SelectAddressToVisitActivity.this,
									EventActivity.class);
							intent.putExtra("systemTypeCode", 2);
							intent.putExtra("pageTransParam", "homePage");

							// Account extras are sent only when an account id was supplied, so a
							// contact row still works when no account data was passed.
							if (accountId != null) {

								intent.putExtra("accountId", accountId);
								intent.putExtra("accountName", accountName);

							}

							intent.putExtra("contactId", captureCid);
							intent.putExtra("contactName", captureCname);
							intent.putExtra("address", caddress);
							intent.putExtra("systemTypeCode", 2);
							intent.putExtra("pageTransParam", "homePage");

							startActivityForResult(intent, 2);

						}
					});

					TextView contactNumberLabel = (TextView) contactNumberView
							.findViewById(R.id.select_phone_number_to_call_activity_phone_label);
					TextView contactNumberTextView = (TextView) contactNumberView
							.findViewById(R.id.select_phone_number_to_call_activity_phone_value);
					TextView coloncontactTextView = (TextView) contactNumberView
							.findViewById(R.id.select_phone_number_to_call_activity_colon);
					Button phoneCallButton = (Button) contactNumberView
							.findViewById(R.id.select_phone_number_to_call_activity_send_phone);
					Button smsCallButton = (Button) contactNumberView
							.findViewById(R.id.select_phone_number_to_call_activity_send_sms);

					contactNumberLabel.setText(caddress);

					contactNumberTextView.setVisibility(View.GONE);
					coloncontactTextView.setVisibility(View.GONE);
					phoneCallButton.setVisibility(View.GONE);
					smsCallButton.setVisibility(View.GONE);

					contactNumberContainer.addView(contactNumberView);
					addDivider(contactNumberContainer);
					identityLabelContainer.addView(contactNumberContainer);

					// 汇总到最大的容器
					container.addView(identityLabelContainer);

				}

			}

		}

	}

	/**
	 * Appends a full-width view that is one pixel high with a fixed background colour, so it draws
	 * a thin line below whatever the container already holds.
	 */
	private void addDivider(LinearLayout container) {

		TextView divider = new TextView(this);
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		divider.setBackgroundColor(0xFF003366);
		container.addView(divider);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code, result code or a null data intent leaves this screen open.
		if (requestCode == 2 && data != null) {

			if (resultCode == 1010) {

				// Sends EventActivity's result intent back unchanged to the activity that opened
				// this screen, with the same code 1010.
				setResult(1010, data);//返回拜访数据
				this.finish();

			}

		}

	}

	/**
	 * Has the public (View) signature that Android requires for a layout onClick handler, and it
	 * finishes without the transition animation that the back image uses.
	 */
	public void back(View v) {

		this.finish();

	}

}
