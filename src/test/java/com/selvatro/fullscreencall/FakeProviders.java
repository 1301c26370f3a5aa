/*
 * A ContentProvider that Robolectric registers under the contacts, call-log and messages
 * authorities, all backed by one static table map. install() replaces the map and registers this
 * class for every table that is not null. query() builds a MatrixCursor from the table's header
 * row and adds its data rows; when selection arguments are given, only rows whose data1 equals the
 * first argument are kept. The write methods change nothing.
 */
package com.selvatro.fullscreencall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the phone's contacts, call log and messages providers: each authority answers
 * its rows (the first row names the columns; a table left null is not there); a "data1 = ?"
 * selection picks contacts by number.
 */
public class FakeProviders extends ContentProvider {
	/**
	 * Static, so every registered provider instance reads the tables from the latest install().
	 */
	static final Map<String, Object[][]> TABLES = new HashMap<String, Object[][]>();

	static void install(Object[][] contacts, Object[][] calls, Object[][] messages) {
		// Clearing first keeps tables from an earlier test out of this one.
		TABLES.clear();
		TABLES.put("com.android.contacts", contacts);
		TABLES.put("call_log", calls);
		TABLES.put("mms-sms", messages);
		for (String authority : TABLES.keySet()) {
			if (TABLES.get(authority) != null) {
				// A table passed as null is never registered, so queries to that authority find no
				// provider here.
				Robolectric.setupContentProvider(FakeProviders.class, authority);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Object[][] table = TABLES.get(uri.getAuthority());
		// The header row becomes the column names. Arrays.copyOf turns Object[] into String[], so
		// every header cell must be a String.
		MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(table[0], table[0].length, String[].class));
		for (int i = 1; i < table.length; i++) {
			// The selection text is ignored and only args decide. For example, args
			// {"13800138888"} keep only the row whose data1 is that number.
			if (args == null || table[i][Arrays.asList(table[0]).indexOf("data1")].equals(args[0])) {
				cursor.addRow(table[i]);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
