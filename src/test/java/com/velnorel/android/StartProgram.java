package com.velnorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.testing.CrmServerRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program under Robolectric (not part of the test run; run it with
 * {@code mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}): starts the stand-in CRM
 * server, points the app at it, launches the manifest's launcher activity, accepts the service agreement,
 * logs in with the test account and goes on to the main screen, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void run() throws Exception {
		System.out.println("Stand-in CRM server: " + server.baseUrl() + " (the app's server address is set to it)");

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(WiseApplication.getInstance().getPackageName());
		List<ResolveInfo> found = WiseApplication.getInstance().getPackageManager().queryIntentActivities(launcher, 0);
		Class<? extends Activity> first = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first).setup().get();
		print(splash);

		Dialog agreement = ShadowDialog.getLatestDialog();
		print("Dialog", agreement.getWindow().getDecorView());
		TextView agree = (TextView) agreement.findViewById(R.id.app_exit_sure);
		System.out.println(">> tap \"" + agree.getText() + "\"");
		agree.performClick();

		Activity login = open(shadowOf(splash).getNextStartedActivity());
		print(login);
		((EditText) login.findViewById(R.id.mylogin_activity_login_edit_account)).setText(CrmServerRule.TEST_ACCOUNT);
		((EditText) login.findViewById(R.id.mylogin_activity_login_edit_pwd)).setText(CrmServerRule.TEST_PASSWORD);
		System.out.println(">> log in as " + CrmServerRule.TEST_ACCOUNT + " / " + CrmServerRule.TEST_PASSWORD);
		login.findViewById(R.id.mylogin_activity_login_btn_login).performClick();

		final Intent[] main = new Intent[1];
		server.await(() -> {
			Intent started;
			while ((started = shadowOf(login).getNextStartedActivity()) != null) {
				if (started.getComponent() != null) {
					main[0] = started;
				}
			}
			return main[0] != null;
		});
		StringBuilder menus = new StringBuilder();
		for (com.velnorel.android.model.MobileNavMenu menu : WiseApplication.getNavMenus()) {
			menus.append(menus.length() == 0 ? "" : ", ").append(menu.getMenuLabel());
		}
		System.out.println("Session: user " + WiseApplication.getUserName() + " (" + WiseApplication.getUserId()
				+ "), company " + WiseApplication.getCompanyName() + ", token " + WiseApplication.getMobileToken()
				+ ", menus " + menus);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		print(open(main[0]));
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(Activity activity) {
		print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
	}

	private static void print(String name, View root) {
		System.out.println("== " + name + " ==");
		walk(root, "  ");
	}

	private static void walk(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if (shown.isEmpty() && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (!shown.isEmpty()) {
				String kind = view instanceof EditText ? "input" : view.isClickable() ? "button" : "text";
				System.out.println(indent + kind + ": " + shown.replace("\n", " "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), indent);
			}
		}
	}
}
