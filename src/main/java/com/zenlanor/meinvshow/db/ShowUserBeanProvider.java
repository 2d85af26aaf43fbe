/*
 * Defines the ShowUserBean table, which holds one row of show profile fields per userId, together
 * with its authority, content URI and UriMatcher. The BaseProvider overrides return these values.
 */
package com.zenlanor.meinvshow.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class ShowUserBeanProvider extends BaseProvider {
	
	public static final String TABLE_PATH = "ShowUserBean";
	public static final String AUTHORITY = packageName + ".ShowUserBeanProvider";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_PATH);
	/**
	 * Both paths are built from TABLE_PATH: code 1 matches the table URI and code 2 the table URI
	 * with a trailing numeric id.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI(AUTHORITY, TABLE_PATH, 1);
		sURLMatcher.addURI(AUTHORITY, TABLE_PATH + "/#", 2);
	}
	
	public static void createTable(SQLiteDatabase db) {
		// userId is NOT NULL and UNIQUE ON CONFLICT REPLACE, so inserting a userId that is already
		// stored replaces the whole row. Fields left out of the new insert come back null rather
		// than keeping their old values. _id has no key or autoincrement. All data columns are
		// text, so levels and offsets compare as strings in SQL. The statement throws if the table
		// exists.
		db.execSQL("CREATE TABLE ShowUserBean"+
               "(_id integer,"+
               " jinbi text,"+
               " icon text,"+
               " masterLevel text,"+
               " masterId text,"+
               " status text,"+
               " fanLevel text,"+
               " fanOffset text,"+
               " nextFanLevel text,"+
               " masterNick text,"+
               " sign text,"+
               " receiveFlag text,"+
               " cover text,"+
               " nextMasterLevel text,"+
               " userId text primary key not null UNIQUE ON CONFLICT REPLACE,"+
               " masterNo text,"+
               " liveLimit text,"+
               " domain text,"+
               " userName text,"+
               " jindou text,"+
               " masterOffset text "+
               ");"
		);
	}

	/**
	 * There is one constant per column of createTable, each matching exactly; BaseColumns._ID
	 * names _id.
	 */
	public static class Columns implements BaseColumns {

		public static final String jinbi = "jinbi";
		public static final String icon = "icon";
		public static final String masterLevel = "masterLevel";
		public static final String masterId = "masterId";
		public static final String status = "status";
		public static final String fanLevel = "fanLevel";
		public static final String fanOffset = "fanOffset";
		public static final String nextFanLevel = "nextFanLevel";
		public static final String masterNick = "masterNick";
		public static final String sign = "sign";
		public static final String receiveFlag = "receiveFlag";
		public static final String cover = "cover";
		public static final String nextMasterLevel = "nextMasterLevel";
		public static final String userId = "userId";
		public static final String masterNo = "masterNo";
		public static final String liveLimit = "liveLimit";
		public static final String domain = "domain";
		public static final String userName = "userName";
		public static final String jindou = "jindou";
		public static final String masterOffset = "masterOffset";
	}

	/**
	 * Each override returns this class's static value, so code holding a BaseProvider reference
	 * reaches this table's authority, path, matcher and URI.
	 */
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
