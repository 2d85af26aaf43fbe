/*
 * Defines the ShowCrtpayBeanTB table of payment-order fields, such as order and notify URLs, sign,
 * account and total price. It also declares the table's authority, content URI and UriMatcher and
 * returns them from the BaseProvider overrides.
 */
package com.zenlanor.meinvshow.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class ShowCrtpayBeanProvider extends BaseProvider {
	public static final String TABLE_PATH = "ShowCrtpayBeanTB";
	public static final String AUTHORITY = packageName + ".ShowCrtpayBeanProvider";
	/**
	 * The path segment is TABLE_PATH, ShowCrtpayBeanTB, which differs from the class name. The
	 * matcher below repeats it as a literal, so the two must change together.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_PATH);
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Code 1 matches the table and code 2 the table followed by one numeric row id.
		sURLMatcher.addURI(AUTHORITY, "ShowCrtpayBeanTB", 1);
		sURLMatcher.addURI(AUTHORITY, "ShowCrtpayBeanTB/#", 2);
	}
	
	public static void createTable(SQLiteDatabase db) {
		// _id is the only key and it autoincrements, so inserting the same order twice adds two
		// rows. Every other column is text, including totalPriceStr and payLimit, so SQL sums or
		// numeric comparisons on them depend on SQLite's conversion. The statement fails if the
		// table already exists.
		db.execSQL("CREATE TABLE ShowCrtpayBeanTB"+
               "(_id integer primary key autoincrement,"+
               " returnUrl text,"+
               " payBank text,"+
               " orderUrl text,"+
               " remark text,"+
               " bpParams text,"+
               " bpOrderId text,"+
               " payAccount text,"+
               " unid text,"+
               " content text,"+
               " sign text,"+
               " showUrl text,"+
               " payUnid text,"+
               " antiPhishingKey text,"+
               " bpId text,"+
               " account text,"+
               " payLimit text,"+
               " notifyUrl text,"+
               " totalPriceStr text,"+
               " goodsName text "+
               ");"
		);
	}

	/**
	 * These column names are used in queries and ContentValues, and each must match createTable
	 * exactly.
	 */
	public static class Columns implements BaseColumns {

		public static final String returnUrl = "returnUrl";
		public static final String payBank = "payBank";
		public static final String orderUrl = "orderUrl";
		public static final String remark = "remark";
		public static final String bpParams = "bpParams";
		public static final String bpOrderId = "bpOrderId";
		public static final String payAccount = "payAccount";
		public static final String unid = "unid";
		public static final String content = "content";
		public static final String sign = "sign";
		public static final String showUrl = "showUrl";
		public static final String payUnid = "payUnid";
		public static final String antiPhishingKey = "antiPhishingKey";
		public static final String bpId = "bpId";
		public static final String account = "account";
		public static final String payLimit = "payLimit";
		public static final String notifyUrl = "notifyUrl";
		public static final String totalPriceStr = "totalPriceStr";
		public static final String goodsName = "goodsName";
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
