package com.velnorel.android.activity.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A gold exchange waiting for the user's approval, opened from its message: shown, then agreed. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeMsgActivityTest {
	private static final String LOG_ID = "225-000000000000000000000000000000000501";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void waitingExchangeIsShownAndAgreed() throws Exception {
		server.login();
		ExchangeMsgActivity activity = Robolectric.buildActivity(ExchangeMsgActivity.class,
				new Intent().putExtra("exchangeId", LOG_ID)).setup().get();
		TextView name = activity.findViewById(R.id.exchange_msg_activity_goods_name_tv);
		// the layout's placeholder text stands until the answer arrives
		server.await(() -> "保温杯".equals(name.getText().toString()));
		assertEquals("100", ((TextView) activity.findViewById(R.id.exchange_msg_activity_goods_sum_value)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exchange_msg_activity_footer_layout).getVisibility());

		((EditText) activity.findViewById(R.id.exchange_msg_activity_goods_remark_value)).setText("同意");
		activity.findViewById(R.id.exchange_msg_activity_pass_btn).performClick();
		View footer = activity.findViewById(R.id.exchange_msg_activity_footer_layout);
		server.await(() -> footer.getVisibility() == View.GONE);
		Map<String, Object> log = CrmServer.state().find("GoldExchangeLog", "logId", LOG_ID);
		assertEquals("1", log.get("status"));
		assertEquals("同意", log.get("remark"));
	}
}
