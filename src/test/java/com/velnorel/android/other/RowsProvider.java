package com.velnorel.android.other;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * For Robolectric tests: a system content provider (call log, contacts, media) that answers every query with
 * the rows a test gives it, newest added first; a selection "column = ?" keeps the rows whose column has
 * the argument.
 */
public class RowsProvider extends ContentProvider {

	static String[] columns;
	static final List<Object[]> ROWS = new ArrayList<Object[]>();

	/** Registers the provider for the authority with these columns and no rows. */
	public static void serve(String authority, String... names) {
		columns = names;
		ROWS.clear();
		Robolectric.setupContentProvider(RowsProvider.class, authority);
	}

	public static void add(Object... row) {
		ROWS.add(row);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(columns);
		int column = -1;
		if (selection != null && args != null && args.length > 0) {
			for (int i = 0; i < columns.length; i++) {
				column = selection.trim().startsWith(columns[i] + " ") ? i : column;
			}
		}
		for (int i = ROWS.size() - 1; i >= 0; i--) {
			if (column < 0 || String.valueOf(ROWS.get(i)[column]).equals(args[0])) {
				cursor.addRow(ROWS.get(i));
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
