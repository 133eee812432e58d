package com.velnorel.android.activity.workteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.other.RowsProvider;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Work teams: create one inviting phone contacts, invite into a team, and manage a team as creator and as member. */
@RunWith(RobolectricTestRunner.class)
public class WorkTeamManageTest {

	private static final String USER = "023-000000000000000000000000000000000101";
	private static final String SALES_EAST = "031-000000000000000000000000000000000001";
	private static final String SERVICE_DESK = "031-000000000000000000000000000000000002";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Before
	public void setUp() throws Exception {
		// the phone's contacts: id, name, number, sort key, contact id, photo id, lookup key (the last added first)
		RowsProvider.serve(ContactsContract.AUTHORITY, "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup");
		RowsProvider.add(3, "Bo Chen", "13833334444", "Bo Chen", 13, 0L, "k3");
		RowsProvider.add(2, "Avery Cole", "13822223333", "Avery Cole", 12, 0L, "k2");
		RowsProvider.add(1, "Anna Berg", "13811112222", "Anna Berg", 11, 0L, "k1");
		server.login();
	}

	/** The picker the screen opened: ticks the first phone contact and hands the pick back to the screen. */
	private SelectContactsToInviteActivity pickFirstContact(Activity screen) {
		ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectContactsToInviteActivity.class.getName(), forResult.intent.getComponent().getClassName());
		final SelectContactsToInviteActivity picker = Robolectric
				.buildActivity(SelectContactsToInviteActivity.class, forResult.intent).setup().get();
		server.await(() -> picker.contactListView.getAdapter().getCount() == 3);
		shadowOf(picker.contactListView).performItemClick(1);
		shadowOf(picker.contactListView).performItemClick(0);
		shadowOf(picker.contactListView).performItemClick(1);
		assertEquals("1", picker.countText.getText().toString());
		picker.findViewById(R.id.imageView_check_selected).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(forResult.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		return picker;
	}

	/** The letter header of a picker row, or null where the row shows none. */
	private static String letterHeader(SelectContactsToInviteActivity picker, int position) {
		View row = picker.contactAdapter.getView(position, null, picker.contactListView);
		TextView header = (TextView) row.findViewById(R.id.account_list_contact_alpha_vm);
		return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
	}

	private static Intent manageIntent(String workTeamId, String teamName, String creator) {
		WorkTeam team = new WorkTeam();
		team.setWorkTeamId(workTeamId);
		team.setTeamName(teamName);
		team.setCreatedBy(creator);
		Intent intent = new Intent().setClassName("com.velnorel.android", ManageWorkTeamActivity.class.getName());
		intent.putExtra("workTeamName", teamName);
		intent.putExtra("workTeamId", workTeamId);
		intent.putExtra("teamCreator", creator);
		intent.putExtra("workTeam", team);
		return intent;
	}

	private static Map<String, Object> team(String workTeamId) {
		return CrmServer.state().find("WorkTeam", "workTeamId", workTeamId);
	}

	@Test
	public void createATeamInvitingAContactAndItShowsInMyTeams() throws Exception {
		AddWorkTeamActivity add = Robolectric.setupActivity(AddWorkTeamActivity.class);
		add.findViewById(R.id.createWorkTeam).performClick();
		final CreatWorkTeamActivity create = Robolectric
				.buildActivity(CreatWorkTeamActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();

		// Without a name nothing is sent.
		create.findViewById(R.id.confirmButton).performClick();
		assertEquals("请输入团队名称", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		create.nameEdit.setText("Field Force");
		create.findViewById(R.id.creat_enterNumbersView).performClick();
		SelectContactsToInviteActivity picker = pickFirstContact(create);
		// A letter header opens each letter's rows.
		assertEquals("A", letterHeader(picker, 0));
		assertNull(letterHeader(picker, 1));
		assertEquals("B", letterHeader(picker, 2));
		assertEquals("Anna Berg", ((TextView) create.findViewById(R.id.creat_enterNumbersView)).getText().toString());
		assertEquals("1人", ((TextView) create.findViewById(R.id.creat_countView)).getText().toString());
		create.findViewById(R.id.confirmButton).performClick();
		server.await(create::isFinishing);
		Map<String, Object> created = CrmServer.state().find("WorkTeam", "teamName", "Field Force");
		assertEquals(USER, created.get("createdBy"));
		assertEquals(Arrays.asList("13811112222"), created.get("invited"));

		final ShowMyAllWorkTeamActivity mine = Robolectric.setupActivity(ShowMyAllWorkTeamActivity.class);
		server.await(() -> mine.teamNames != null);
		assertEquals(Arrays.asList("Sales East", "Field Force"), mine.teamNames);
	}

	@Test
	public void inviteAContactIntoATeam() throws Exception {
		ManageWorkTeamActivity manage = Robolectric
				.buildActivity(ManageWorkTeamActivity.class, manageIntent(SALES_EAST, "Sales East", USER)).setup().get();
		manage.findViewById(R.id.button_owner_invite).performClick();
		final InviteActivity invite = Robolectric
				.buildActivity(InviteActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals(SALES_EAST, invite.workTeamId);

		// Nobody picked: nothing is sent.
		invite.findViewById(R.id.getIntoTeam).performClick();
		assertEquals("请选择邀请的人", ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isFinishing());

		invite.findViewById(R.id.invitePeopleView).performClick();
		pickFirstContact(invite);
		assertEquals("1人", ((TextView) invite.findViewById(R.id.selectedPeopleCount)).getText().toString());
		invite.findViewById(R.id.getIntoTeam).performClick();
		server.await(invite::isFinishing);
		assertEquals(Arrays.asList("13811112222"), team(SALES_EAST).get("invited"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void creatorRenamesRemovesAMemberAndDeletesMemberSetsPrimaryAndQuits() throws Exception {
		// The creator: members listed, rename, remove a member, delete.
		final ManageWorkTeamActivity owner = Robolectric
				.buildActivity(ManageWorkTeamActivity.class, manageIntent(SALES_EAST, "Sales East", USER)).setup().get();
		final ListView members = owner.memberListView;
		server.await(() -> members.getAdapter() != null);
		assertEquals(Arrays.asList("演示用户", "王芳"), owner.memberNames);

		owner.findViewById(R.id.button_owner_rename).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) rename.findViewById(R.id.editText_rename);
		assertEquals("Sales East", name.getText().toString());
		name.setText("Sales East & North");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.await(() -> "Sales East & North".equals(team(SALES_EAST).get("teamName")));

		shadowOf(members).performItemClick(1);
		server.await(() -> members.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(USER), team(SALES_EAST).get("members"));

		owner.findViewById(R.id.button_owner_delete).performClick();
		server.await(owner::isFinishing);
		assertNull(team(SALES_EAST));

		// A member of another's team: set it primary, then quit it.
		((List<Object>) team(SERVICE_DESK).get("members")).add(USER);
		final ManageWorkTeamActivity member = Robolectric
				.buildActivity(ManageWorkTeamActivity.class, manageIntent(SERVICE_DESK, "Service Desk",
						"023-000000000000000000000000000000000203")).setup().get();
		member.findViewById(R.id.button_member_join).performClick();
		server.await(member::isFinishing);
		assertEquals(USER, team(SERVICE_DESK).get("primaryOf"));

		final ManageWorkTeamActivity leaving = Robolectric
				.buildActivity(ManageWorkTeamActivity.class, manageIntent(SERVICE_DESK, "Service Desk",
						"023-000000000000000000000000000000000203")).setup().get();
		leaving.findViewById(R.id.button_member_quit).performClick();
		server.await(leaving::isFinishing);
		assertFalse(((List<Object>) team(SERVICE_DESK).get("members")).contains(USER));
	}
}
