/*
 * Declares the cache table, which holds a request type, request and response text, an extra text
 * field and an integer time. It also defines the content URI naming the table and a UriMatcher for
 * it, and returns these from the BaseProvider overrides.
 */
package com.zenlanor.meinvshow.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class CacheProvider extends BaseProvider {
	public static final String TABLE_PATH = "cache";
	public static final String AUTHORITY = packageName + ".CacheProvider";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_PATH);
	/**
	 * Code 1 matches the whole table URI and code 2 the table URI followed by a numeric row id;
	 * any other URI gives NO_MATCH, which is -1.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI(AUTHORITY, "cache", 1);
		sURLMatcher.addURI(AUTHORITY, "cache/#", 2);
	}
	
	/**
	 * The statement has no IF NOT EXISTS, so it must run only on a database that lacks the table;
	 * otherwise execSQL throws.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache"+
               "(_id integer primary key autoincrement,"+
               " requestType integer,"+
               " requestStr text,"+
               " responseStr text,"+
               " specStr text,"+
               " time integer"+
               ");"
		);
	}

	public static class Columns implements BaseColumns {

		public static final String time = "time";
		public static final String requestType = "requestType";
		public static final String requestStr = "requestStr";
		public static final String responseStr = "responseStr";
		public static final String specStr = "specStr";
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
