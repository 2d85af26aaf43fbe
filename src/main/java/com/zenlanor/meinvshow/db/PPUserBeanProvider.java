/*
 * Defines the PPUserBean table, which holds one row of account and login fields per uid, along
 * with its authority, content URI and UriMatcher. The BaseProvider overrides return these values.
 * Every column except _id is text.
 */
package com.zenlanor.meinvshow.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class PPUserBeanProvider extends BaseProvider {
	public static final String TABLE_PATH = "PPUserBean";
	public static final String AUTHORITY = packageName + ".PPUserBeanProvider";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_PATH);
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI(AUTHORITY, "PPUserBean", 1);
		sURLMatcher.addURI(AUTHORITY, "PPUserBean/#", 2);
	}
	
	/**
	 * uid is the key. Because of UNIQUE ON CONFLICT REPLACE, an insert with a stored uid deletes
	 * the old row and stores the new one, and NOT NULL rejects a row without a uid. _id is a plain
	 * integer, not autoincrement, so it stays null unless the caller supplies it. With no IF NOT
	 * EXISTS, the table must not exist yet.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE PPUserBean"+
               "(_id integer ,"+
               "islogin text,"+
               " pptime text,"+
               " domain text,"+
               " email text,"+
               " mobile text,"+
               " nickname text,"+
               " safe_status_email text,"+
               " safe_status_mobile text,"+
               " safe_status_qq text,"+
               " safe_status_question text,"+
               " uid text primary key not null UNIQUE ON CONFLICT REPLACE,"+
               " username text,"+
               " ppinf text,"+
               " ppmdig text,"+
               " pprdig text "+
               ");"
		);
	}

	/**
	 * These are the names of the columns created above, and each string must match its column
	 * exactly. BaseColumns._ID stands for _id.
	 */
	public static class Columns implements BaseColumns {

		public static final String islogin = "islogin";
		public static final String pptime = "pptime";
		public static final String domain = "domain";
		public static final String email = "email";
		public static final String mobile = "mobile";
		public static final String nickname = "nickname";
		public static final String safe_status_email = "safe_status_email";
		public static final String safe_status_mobile = "safe_status_mobile";
		public static final String safe_status_qq = "safe_status_qq";
		public static final String safe_status_question = "safe_status_question";
		public static final String uid = "uid";
		public static final String username = "username";
		public static final String ppinf = "ppinf";
		public static final String ppmdig = "ppmdig";
		public static final String pprdig = "pprdig";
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
