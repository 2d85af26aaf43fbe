/*
 * Declares the table of pending push messages with its authority, content URI and UriMatcher, and
 * returns them from the BaseProvider overrides. Unlike the providers that spell the table name
 * out, this one builds the matcher paths and the CREATE statement from TABLE_PATH. Changing that
 * one constant therefore renames all of them together.
 */
package com.zenlanor.meinvshow.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 推送待处理列表
 */
public class PushTabProvider extends BaseProvider {

	public static final String TABLE_PATH = "PushTabTable";
	public static final String AUTHORITY = packageName + ".PushTabProvider";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_PATH);
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI(AUTHORITY, TABLE_PATH, 1);
		sURLMatcher.addURI(AUTHORITY, TABLE_PATH + "/#", 2);
	}

	public static void createTable(SQLiteDatabase db) {
		// _id autoincrements and every other column is text, including pushTime, isDelete and
		// reader. SQL ordering on them therefore compares strings, so "10" sorts before "9". The
		// statement throws if the table already exists.
		db.execSQL("CREATE TABLE " + TABLE_PATH + "(_id integer primary key autoincrement," + " keyValueType text,"
				+ " keyValueSource text," + " keyValueIconUrl text," + " messageTitle text," + " pushType text,"
				+ " pushTime text," + " keyValuePackageName text," + " keyValueDownLoadUrl text,"
				+ " keyValueURL text," + " gameName text," + " isDelete text," + " detailType text," + " username text,"
				+ " reader text," + " keyValueId text," + " keyValueMd5 text," + " keyValueTitle text,"
				+ " messageId text," + " messageDetail text " + ");");
	}

	/**
	 * Each constant equals its column name in createTable, so a new column must be added in both
	 * places.
	 */
	public static class Columns implements BaseColumns {

		public static final String keyValueType = "keyValueType";
		public static final String keyValueSource = "keyValueSource";
		public static final String keyValueIconUrl = "keyValueIconUrl";
		public static final String messageTitle = "messageTitle";
		public static final String pushType = "pushType";
		public static final String pushTime = "pushTime";
		public static final String keyValuePackageName = "keyValuePackageName";
		public static final String keyValueDownLoadUrl = "keyValueDownLoadUrl";
		public static final String keyValueURL = "keyValueURL";
		public static final String gameName = "gameName";
		public static final String isDelete = "isDelete";
		public static final String detailType = "detailType";
		public static final String username = "username";
		public static final String reader = "reader";
		public static final String keyValueId = "keyValueId";
		public static final String keyValueMd5 = "keyValueMd5";
		public static final String keyValueTitle = "keyValueTitle";
		public static final String messageId = "messageId";
		public static final String messageDetail = "messageDetail";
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
