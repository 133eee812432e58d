package com.velnorel.android.activity.workteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.testing.CrmServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Work teams: the user's teams to pick one, a team found by search and joined, the sharing history. */
@RunWith(RobolectricTestRunner.class)
public class WorkTeamsTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void pickSearchAndJoinATeam() throws Exception {
		server.login();
		ShowMyAllWorkTeamActivity mine = Robolectric.buildActivity(ShowMyAllWorkTeamActivity.class).setup().get();
		final ListView teams = (ListView) mine.findViewById(R.id.workTeamListView);
		server.await(() -> teams.getAdapter() != null);
		assertEquals(1, teams.getAdapter().getCount());
		shadowOf(teams).performItemClick(0);
		assertEquals(1013, shadowOf(mine).getResultCode());
		assertEquals("Sales East", shadowOf(mine).getResultIntent().getStringExtra("selectedTeamName"));

		EnterWorkTeamActivity search = Robolectric.buildActivity(EnterWorkTeamActivity.class).setup().get();
		final ListView found = (ListView) search.findViewById(R.id.enterWorkTeamList);
		((EditText) search.findViewById(R.id.enterSearchBar)).setText("Service");
		server.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		Intent detailIntent = shadowOf(search).getNextStartedActivity();
		WorkTeam team = (WorkTeam) detailIntent.getExtras().get("curWorkTeam");
		assertEquals("Service Desk", team.getTeamName());

		ActivityController<WorkTeamDetailActivity> detail = Robolectric.buildActivity(WorkTeamDetailActivity.class,
				detailIntent).setup();
		assertEquals("1", ((TextView) detail.get().findViewById(R.id.workteam_info_userCount)).getText().toString());
		detail.get().findViewById(R.id.join_team_button).performClick();
		server.await(() -> detail.get().isFinishing());

		ShowMyAllWorkTeamActivity after = Robolectric.buildActivity(ShowMyAllWorkTeamActivity.class).setup().get();
		final ListView teamsAfter = (ListView) after.findViewById(R.id.workTeamListView);
		server.await(() -> teamsAfter.getAdapter() != null);
		assertEquals(2, teamsAfter.getAdapter().getCount());
	}

	@Test
	public void createATeamAndManageIt() throws Exception {
		server.login();
		AddWorkTeamActivity add = Robolectric.buildActivity(AddWorkTeamActivity.class).setup().get();
		add.findViewById(R.id.createWorkTeam).performClick();
		Intent createIntent = shadowOf(add).getNextStartedActivity();
		CreatWorkTeamActivity create = Robolectric.buildActivity(CreatWorkTeamActivity.class, createIntent).setup().get();
		create.findViewById(R.id.creat_enterNumbersView).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(SelectContactsToInviteActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("names", "[Li Lei]")
				.putExtra("contactNumbers", "13900000002").putExtra("count", "1"));
		assertEquals("Li Lei", ((TextView) create.findViewById(R.id.creat_enterNumbersView)).getText().toString());
		((EditText) create.findViewById(R.id.creat_enterNameEdit)).setText("Key Accounts");
		create.findViewById(R.id.confirmButton).performClick();
		server.await(() -> create.isFinishing());

		ShowMyAllWorkTeamActivity mine = Robolectric.buildActivity(ShowMyAllWorkTeamActivity.class).setup().get();
		final ListView teams = (ListView) mine.findViewById(R.id.workTeamListView);
		server.await(() -> teams.getAdapter() != null);
		assertEquals(2, teams.getAdapter().getCount());

		WorkTeam salesEast = new WorkTeam();
		salesEast.setWorkTeamId("031-000000000000000000000000000000000001");
		salesEast.setTeamName("Sales East");
		Intent manageIntent = new Intent().putExtra("workTeamId", salesEast.getWorkTeamId())
				.putExtra("workTeamName", "Sales East").putExtra("teamCreator", "023-000000000000000000000000000000000101")
				.putExtra("workTeam", salesEast);
		ManageWorkTeamActivity manage = Robolectric.buildActivity(ManageWorkTeamActivity.class, manageIntent).setup().get();
		final ListView members = (ListView) manage.findViewById(R.id.listView_manage_work_team_members);
		server.await(() -> members.getAdapter() != null);
		assertEquals(2, members.getAdapter().getCount());
		shadowOf(members).performItemClick(1);
		server.await(() -> members.getAdapter().getCount() == 1);

		manage.findViewById(R.id.button_owner_rename).performClick();
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.editText_rename)).setText("Sales North");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.await(() -> "Sales North".equals(manage.workTeam.getTeamName()));

		manage.findViewById(R.id.button_owner_delete).performClick();
		server.await(() -> manage.isFinishing());
		ShowMyAllWorkTeamActivity left = Robolectric.buildActivity(ShowMyAllWorkTeamActivity.class).setup().get();
		final ListView teamsLeft = (ListView) left.findViewById(R.id.workTeamListView);
		server.await(() -> teamsLeft.getAdapter() != null);
		assertEquals(1, teamsLeft.getAdapter().getCount());
	}

	@Test
	public void sharingHistoryListsTheSharesOfTheUser() throws Exception {
		server.login();
		ShareLogActivity log = Robolectric.buildActivity(ShareLogActivity.class).setup().get();
		server.await(() -> log.adapter != null);
		assertEquals(2, log.adapter.getCount());
		assertTrue(log.names.contains("王芳"));
		assertEquals("1", log.types.get(0));
	}
}
