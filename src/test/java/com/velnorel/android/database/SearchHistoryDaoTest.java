package com.velnorel.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velnorel.android.testing.CrmServerRule;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search histories of accounts and contacts in the app's SQLite file: newest first, per user, deletable. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void historiesAreKeptNewestFirstAndDeletedByRecord() throws Exception {
		server.login();
		Context context = RuntimeEnvironment.getApplication();
		AccountSearchHistoryDao accounts = new AccountSearchHistoryDao(context);
		accounts.addHistory("a1", "{\"accountName\":\"Acme\"}", "[]");
		accounts.addHistory("a2", "{\"accountName\":\"Beacon\"}", "[]");
		accounts.addHistory("a1", "{\"accountName\":\"Acme\"}", "[]");
		List<List<String>> loaded = accounts.loadHistories();
		assertEquals(Arrays.asList("a1", "a2", "a1"), loaded.get(2));
		assertEquals("{\"accountName\":\"Acme\"}", accounts.getHistory("a1"));
		accounts.deleteHistory("a1");
		assertEquals(1, accounts.count());
		assertNull(accounts.getHistory("a1"));

		ContactSearchHistoryDao contacts = new ContactSearchHistoryDao(context);
		contacts.addHistory("c1", "Anna");
		contacts.addHistory("c2", "Bruce");
		assertEquals(Arrays.asList("Bruce", "Anna"), contacts.loadHistories());
		contacts.deleteHistory(contacts.getHistory("c1"));
		assertEquals(Arrays.asList("Bruce"), contacts.loadHistories());
		assertEquals(1, contacts.count());
	}
}
