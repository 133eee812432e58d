package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An account of the pool turned into a customer of a colleague picked from the address book. */
@RunWith(RobolectricTestRunner.class)
public class TurnToCustomerTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void turnAPoolAccountIntoAColleaguesCustomer() throws Exception {
		server.login();
		String poolAccount = "001-000000000000000000000000000000000004";
		TurnToCustomerActivity turn = Robolectric.buildActivity(TurnToCustomerActivity.class,
				new Intent().putExtra("AccountPoolId", poolAccount)).setup().get();
		turn.findViewById(R.id.turn_to_customer_activity_specify_user_rb).performClick();
		Intent pick = shadowOf(turn).getNextStartedActivity();
		assertEquals(SelectAddressBookContactActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(turn).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list",
				"[{\"userId\":\"023-000000000000000000000000000000000201\",\"displayName\":\"王芳\"}]"));
		assertEquals("王芳", ((TextView) turn.findViewById(R.id.turn_to_customer_activity_specify_user_tv)).getText().toString());

		turn.findViewById(R.id.turn_to_customer_activity_submit_btn).performClick();
		server.await(() -> turn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(turn).getResultCode());
		Map<String, Object> account = CrmServer.state().find("Account", "accountId", poolAccount);
		assertEquals("0", account.get("isHighSea"));
		// out of the pool: the account lists' owningHighSea { is null } finds it again
		assertEquals(null, account.get("owningHighSea"));
		assertEquals("王芳", account.get("owningUser"));
	}
}
