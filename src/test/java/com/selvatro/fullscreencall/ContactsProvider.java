package com.selvatro.fullscreencall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/** The phone's contacts, for tests: every query answers the phone rows, in the columns asked. */
public class ContactsProvider extends ContentProvider {
	static final List<String> COLUMNS = Arrays.asList("contact_id", "display_name", "photo_id", "sort_key", "data1");
	static final List<Object[]> rows = new ArrayList<Object[]>();

	/** Installs the contacts with the given names and numbers (name, number, name, number ...). */
	public static void install(String... namesAndNumbers) {
		rows.clear();
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			rows.add(new Object[] {i / 2 + 1, namesAndNumbers[i], 0L, namesAndNumbers[i], namesAndNumbers[i + 1]});
		}
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row[COLUMNS.indexOf(columns[i])];
			}
			cursor.addRow(values);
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
