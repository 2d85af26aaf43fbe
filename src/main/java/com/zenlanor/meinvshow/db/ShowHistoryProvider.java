/*
 * Declares the ShowHistory table of rooms, storing id, name, logo, master number and a latestTime
 * value, together with its authority, content URI and UriMatcher. The BaseProvider overrides
 * return these values.
 */
package com.zenlanor.meinvshow.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class ShowHistoryProvider extends BaseProvider {
	public static final String TABLE_PATH = "ShowHistory";
	public static final String AUTHORITY = packageName + ".ShowHistoryProvider";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_PATH);
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI(AUTHORITY, TABLE_PATH, 1);
		sURLMatcher.addURI(AUTHORITY, TABLE_PATH + "/#", 2);
	}
	
	public static void createTable(SQLiteDatabase db) {
		// SQLite gives a column declared long NUMERIC affinity, so numeric latestTime values are
		// stored and sorted as numbers. Only _id is unique, so one roomId can appear in several
		// rows. The statement throws if the table already exists.
		db.execSQL("CREATE TABLE "+ TABLE_PATH +
               "(_id integer primary key autoincrement,"+
               " roomId text,"+
               " latestTime long,"+
               " masterNo text,"+
               " logo text,"+
               " roomName text "+
               ");"
		);
	}

	public static class Columns implements BaseColumns {

		public static final String roomId = "roomId";
		public static final String latestTime = "latestTime";
		public static final String masterNo = "masterNo";
		public static final String logo = "logo";
		public static final String roomName = "roomName";
	}

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}

	@Override
	public String getTablePath() {
		return TABLE_PATH;
	}

	@Override
	public UriMatcher getUriMatcher() {
		return sURLMatcher;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}
}
