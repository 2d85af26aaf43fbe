/*
 * Gives each subclass a ContentProvider over one SQLite table. The subclass supplies the table,
 * the authority, the content uri and a UriMatcher mapping its uris to code 1 or 2, and this class
 * turns code 2 uris into a rowid filter for query, update and delete. All providers share one
 * database helper, whose onCreate builds every table, so a new provider's table must be added to
 * both onCreate and onUpgrade. Writes notify the uri they were called with, which refreshes
 * cursors that query registered on that uri.
 */
package com.zenlanor.meinvshow.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over one table of the app's database. A subclass names its authority, table, uri
 * and matcher: code 1 is the whole table, code 2 one row by its rowid. All providers share one
 * database, whose helper creates every provider's table.
 */
public abstract class BaseProvider extends ContentProvider {
	/** The app's package: the authorities are built from it and declared in the manifest. */
	protected static final String packageName = "com.zenlanor.meinvshow";

	/**
	 * Subclass matchers must return exactly these codes; any other code makes every operation
	 * throw IllegalArgumentException.
	 */
	private static final int CODE_TABLE = 1;
	private static final int CODE_ROW = 2;

	private static DatabaseHelper sHelper;

	public abstract String getAuthority();

	public abstract String getTablePath();

	public abstract UriMatcher getUriMatcher();

	public abstract Uri getContentUri();

	/** The app's database: the tables of all the providers. */
	static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "meinvshow.db";
		/**
		 * Raising this version runs onUpgrade, which drops every table along with its data.
		 */
		private static final int DB_VERSION = 1;
		final Context context;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			CacheProvider.createTable(db);
			PPUserBeanProvider.createTable(db);
			PushTabProvider.createTable(db);
			ShowCrtpayBeanProvider.createTable(db);
			ShowHistoryProvider.createTable(db);
			ShowUserBeanProvider.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String[] tables = { CacheProvider.TABLE_PATH, PPUserBeanProvider.TABLE_PATH, PushTabProvider.TABLE_PATH,
					ShowCrtpayBeanProvider.TABLE_PATH, ShowHistoryProvider.TABLE_PATH, ShowUserBeanProvider.TABLE_PATH };
			for (String table : tables) {
				// Drops all six tables, not only the changed ones, and rebuilds them empty through
				// onCreate.
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}

	/** One helper for the running application, shared by its providers. */
	private static synchronized DatabaseHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		// The helper is rebuilt if the application context changes; synchronized stops two
		// providers from creating helpers at the same time.
		if (sHelper == null || sHelper.context != app) {
			sHelper = new DatabaseHelper(app);
		}
		return sHelper;
	}

	private SQLiteDatabase getDatabase() {
		return getHelper(getContext()).getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		// The database is opened on the first operation, not here.
		return true;
	}

	private int match(Uri uri) {
		int code = getUriMatcher().match(uri);
		if (code != CODE_TABLE && code != CODE_ROW) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/** The selection of a row uri: its rowid, and the caller's selection. */
	private static String rowSelection(String selection) {
		// For example, a uri ending in /5 with selection userId = ? and args {7} becomes rowid = ?
		// AND (userId = ?) with args {5, 7}. The rowid placeholder comes first, which is why
		// rowArgs puts the id first.
		return selection == null || selection.length() == 0 ? "rowid = ?" : "rowid = ? AND (" + selection + ")";
	}

	private static String[] rowArgs(Uri uri, String[] selectionArgs) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The last path segment is taken as the row id.
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (match(uri) == CODE_ROW) {
			selectionArgs = rowArgs(uri, selectionArgs);
			selection = rowSelection(selection);
		}
		Cursor cursor = getDatabase().query(getTablePath(), projection, selection, selectionArgs, null, null, sortOrder);
		// Registering on the caller's uri lets a later notifyChange on that uri refresh this
		// cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return (match(uri) == CODE_ROW ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
				+ getAuthority();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert only checks that the uri is known; a row uri inserts into the table just as the
		// table uri does.
		match(uri);
		long rowId = getDatabase().insert(getTablePath(), null, values);
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned uri is built on getContentUri, not on the uri passed in.
		return ContentUris.withAppendedId(getContentUri(), rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (match(uri) == CODE_ROW) {
			selectionArgs = rowArgs(uri, selectionArgs);
			selection = rowSelection(selection);
		}
		int count = getDatabase().delete(getTablePath(), selection, selectionArgs);
		// Notifies even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (match(uri) == CODE_ROW) {
			selectionArgs = rowArgs(uri, selectionArgs);
			selection = rowSelection(selection);
		}
		int count = getDatabase().update(getTablePath(), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
