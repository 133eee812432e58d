package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.EditPersonalInformationActivity;
import com.velnorel.android.activity.common.PersonalInformationActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Personal information: shown from the server, edited, saved to the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void viewEditAndSave() throws Exception {
		server.login();
		Map<String, Object> me = CrmServer.state().findUser("userId", "023-000000000000000000000000000000000101");
		me.put("workPhone", "021-5555");
		me.put("jobTitle", "Sales");

		PersonalInformationActivity info = Robolectric.setupActivity(PersonalInformationActivity.class);
		final TextView phone = info.findViewById(R.id.personal_information_phone);
		server.await(() -> phone.getText().length() > 0);
		assertEquals("021-5555", phone.getText().toString());
		assertEquals("演示用户", ((TextView) info.findViewById(R.id.personal_information_name)).getText().toString());
		assertEquals("Sales", ((TextView) info.findViewById(R.id.personal_information_position)).getText().toString());

		info.findViewById(R.id.personal_information_editbtn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		EditPersonalInformationActivity editor = Robolectric
				.buildActivity(EditPersonalInformationActivity.class, edit.intent).setup().get();
		assertEquals("021-5555", ((EditText) editor.findViewById(R.id.edit_personal_information_phone)).getText().toString());
		((EditText) editor.findViewById(R.id.edit_personal_information_phone)).setText("021-6666");
		((EditText) editor.findViewById(R.id.edit_personal_information_qq)).setText("12345");
		editor.findViewById(R.id.edit_personal_information_savebtn).performClick();
		server.await(editor::isFinishing);
		assertEquals("021-6666", me.get("workPhone"));
		assertEquals("12345", me.get("QQ"));

		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("021-6666", phone.getText().toString());
		assertEquals("12345", ((TextView) info.findViewById(R.id.personal_information_qq)).getText().toString());
	}
}
