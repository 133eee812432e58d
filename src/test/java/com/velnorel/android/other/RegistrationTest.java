package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.CheckCodeReceiveActivity;
import com.velnorel.android.activity.common.FindPwdActivity;
import com.velnorel.android.activity.common.RegisterCloudActivity;
import com.velnorel.android.activity.common.RegisterInitData;
import com.velnorel.android.activity.common.ResetPwdActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register a company account with a check code; find and reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the next screen the activity opens. */
	private Intent next(final Activity activity) {
		final AtomicReference<Intent> started = new AtomicReference<Intent>();
		server.await(() -> {
			started.set(shadowOf(activity).getNextStartedActivity());
			return started.get() != null;
		});
		return started.get();
	}

	@SuppressWarnings("unchecked")
	private static String code(String account) {
		return (String) ((Map<String, Object>) CrmServer.state().data("securityCodes")).get(account);
	}

	@Test
	public void registerWithCheckCodeAndResetPassword() {
		Intent start = new Intent();
		start.putExtra("registerParam", "register");
		RegisterCloudActivity register = Robolectric.buildActivity(RegisterCloudActivity.class, start).setup().get();
		type(register, R.id.register_cloud_activity_phone_et, "13955556666");
		register.findViewById(R.id.register_cloud_activity_phone_submit_btn).performClick();
		Intent checkIntent = next(register);
		assertEquals(CheckCodeReceiveActivity.class.getName(), checkIntent.getComponent().getClassName());
		assertNotNull(code("13955556666"));

		// A wrong code is refused; the code sent goes on to the company data.
		CheckCodeReceiveActivity check = Robolectric.buildActivity(CheckCodeReceiveActivity.class, checkIntent).setup().get();
		String sent = code("13955556666");
		type(check, R.id.check_code_activity_rigister_phone_et, sent.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.check_code_activity_checkcode_submit_btn).performClick();
		server.await(() -> true);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server.await(() -> true);
		assertNull(shadowOf(check).getNextStartedActivity());
		type(check, R.id.check_code_activity_rigister_phone_et, sent);
		check.findViewById(R.id.check_code_activity_checkcode_submit_btn).performClick();
		Intent dataIntent = next(check);
		assertEquals(RegisterInitData.class.getName(), dataIntent.getComponent().getClassName());

		RegisterInitData data = Robolectric.buildActivity(RegisterInitData.class, dataIntent).setup().get();
		assertEquals("13955556666", ((EditText) data.findViewById(R.id.register_init_data_activity_telphone_et)).getText().toString());
		type(data, R.id.register_init_data_activity_company_et, "新星贸易");
		type(data, R.id.register_init_data_activity_user_name_et, "赵敏");
		type(data, R.id.register_init_data_activity_pwd_et, "zhao1234");
		data.findViewById(R.id.register_init_data_activity_phone_submit_btn).performClick();
		assertEquals(MyLoginActivity.class.getName(), next(data).getComponent().getClassName());
		Map<String, Object> user = CrmServer.state().findUser("mobilePhone", "13955556666");
		assertEquals("赵敏", user.get("userName"));
		assertEquals("新星贸易", user.get("businessUnitName"));

		// Forgotten password: a code to the account, then a new password (both entries must agree).
		FindPwdActivity find = Robolectric.setupActivity(FindPwdActivity.class);
		type(find, R.id.find_pwd_activity_reset_pwd_et, "13955556666");
		find.findViewById(R.id.find_pwd_activity_reset_pwd_btn).performClick();
		Intent resetCheck = next(find);
		assertEquals("resetPwd", resetCheck.getStringExtra("params"));
		CheckCodeReceiveActivity check2 = Robolectric.buildActivity(CheckCodeReceiveActivity.class, resetCheck).setup().get();
		type(check2, R.id.check_code_activity_rigister_phone_et, code("13955556666"));
		check2.findViewById(R.id.check_code_activity_checkcode_submit_btn).performClick();
		Intent resetIntent = next(check2);
		assertEquals(ResetPwdActivity.class.getName(), resetIntent.getComponent().getClassName());
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, resetIntent).setup().get();
		type(reset, R.id.reset_pwd_activity_reset_pwd_et, "newpass99");
		type(reset, R.id.reset_pwd_activity_reset_pwd_again_et, "newpass98");
		reset.findViewById(R.id.reset_pwd_activity_save_pwd_btn).performClick();
		assertNull(shadowOf(reset).getNextStartedActivity());
		type(reset, R.id.reset_pwd_activity_reset_pwd_again_et, "newpass99");
		reset.findViewById(R.id.reset_pwd_activity_save_pwd_btn).performClick();
		assertEquals(MyLoginActivity.class.getName(), next(reset).getComponent().getClassName());
		assertEquals("newpass99", user.get("password"));
	}
}
