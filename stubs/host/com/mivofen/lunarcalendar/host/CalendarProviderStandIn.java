package com.mivofen.lunarcalendar.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's calendar provider (CalendarContract, authority com.android.calendar):
 * the calendars, events and reminders tables in an in-memory SQLite database, with the columns
 * EventHelper writes and reads. It needs no Context, so it can be registered before the App exists
 * (ShadowContentResolver.registerProviderInternal("com.android.calendar", provider)).
 */
public class CalendarProviderStandIn extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

	private final SQLiteDatabase mDb = SQLiteDatabase.create(null);

	public CalendarProviderStandIn() {
		mDb.execSQL("CREATE TABLE calendars (" + ID + "account_name TEXT, account_type TEXT, name TEXT, "
				+ "calendar_displayName TEXT, calendar_access_level INTEGER, ownerAccount TEXT, "
				+ "calendar_timezone TEXT, sync_events INTEGER)");
		mDb.execSQL("CREATE TABLE events (" + ID + "calendar_id INTEGER, title TEXT, eventLocation TEXT, "
				+ "description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, rrule TEXT)");
		mDb.execSQL("CREATE TABLE reminders (" + ID + "event_id INTEGER, minutes INTEGER, method INTEGER)");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The table is the uri's first path segment: calendars, events or reminders. */
	private static String table(Uri uri) {
		// Only the first path segment is read, so an item uri such as events/5 updates or deletes
		// every row the selection matches, unlike Android's calendar provider, which limits it to
		// that row.
		String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		if (!"calendars".equals(table) && !"events".equals(table) && !"reminders".equals(table)) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri);
		if (table.equals("calendars")) {
			// A sync-adapter uri names its account: only that account's calendars are returned.
			String[] params = { "account_name", "account_type" };
			for (String param : params) {
				String value = uri.getQueryParameter(param);
				if (value != null) {
					selection = (selection == null || selection.length() == 0 ? "" : "(" + selection + ") AND ")
							+ param + " = ?";
					selectionArgs = append(selectionArgs, value);
				}
			}
		}
		return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	private static String[] append(String[] args, String value) {
		int n = args == null ? 0 : args.length;
		String[] result = new String[n + 1];
		if (n > 0) {
			System.arraycopy(args, 0, result, 0, n);
		}
		result[n] = value;
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		// Values are stored as given; Android's provider rejects an event without dtstart or
		// eventTimezone.
		long id = mDb.insertOrThrow(table, null, values);
		return Uri.parse("content://" + AUTHORITY + "/" + table + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
