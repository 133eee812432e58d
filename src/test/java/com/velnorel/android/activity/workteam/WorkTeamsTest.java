package com.velnorel.android.activity.workteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.testing.CrmServerRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
	public void sharingHistoryListsTheSharesOfTheUser() throws Exception {
		// a colleague shares an order with the user
		server.login("manager@crm.example", "manager1234");
		RequestParams share = new RequestParams();
		share.put("ids", "0e1-000000000000000000000000000000000001");
		share.put("entity", "e__SalesOrder");
		share.put("owningUser", "023-000000000000000000000000000000000101");
		server.post("mobileApp/shareRecord", share);
		server.login();
		ShareLogActivity log = Robolectric.buildActivity(ShareLogActivity.class).setup().get();
		server.await(() -> log.adapter != null);
		assertEquals(3, log.adapter.getCount());
		assertTrue(log.names.contains("王芳"));
		assertEquals("王经理", log.names.get(2));
		assertEquals("1", log.types.get(0));

		// Load-more past the last page adds nothing; refresh loads the first page again in place of the rows shown.
		log.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.awaitAnswers();
		assertEquals(3, log.adapter.getCount());
		log.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.awaitAnswers();
		assertEquals(0, log.firstResult);
		assertEquals(3, log.adapter.getCount());
	}
}
