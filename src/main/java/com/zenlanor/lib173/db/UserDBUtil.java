/*
 * All reads and writes go through the application's ContentResolver to two providers. Signing in
 * is addUser, which clears every login flag before inserting. Reads of the show profile depend on
 * a signed-in passport user existing.
 */
package com.zenlanor.lib173.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.db.PPUserBeanProvider;
import com.zenlanor.meinvshow.db.ShowUserBeanProvider;

/**
 * The signed-in user in the app's database: the passport user (PPUserBean, the row with
 * islogin "1") and the user's show profile (ShowUserBean, one row). Signing out clears the login
 * flag and the show profile.
 */
public class UserDBUtil {
	/**
	 * islogin is stored as text, so comparisons use these strings and not integers.
	 */
	private static final String LOGINED = "1";
	private static final String NOT_LOGINED = "0";

	private static ContentResolver resolver() {
		return ShowMainApplication.context.getContentResolver();
	}

	/** The signed-in passport user, or null. */
	public static PPUserBean getLoginedUser() {
		// If several rows were flagged, the first returned is used.
		return queryUser(PPUserBeanProvider.Columns.islogin + " = ?", new String[] { LOGINED });
	}

	/** The signed-in passport user with this uid, or null. */
	public static PPUserBean getLoginedUserByUid(String uid) {
		return queryUser(PPUserBeanProvider.Columns.uid + " = ? AND " + PPUserBeanProvider.Columns.islogin + " = ?",
				new String[] { uid, LOGINED });
	}

	private static PPUserBean queryUser(String selection, String[] args) {
		// A null projection reads every column, which createFromCursor needs.
		Cursor cursor = resolver().query(PPUserBeanProvider.CONTENT_URI, null, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? PPUserBean.createFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** Stores the user (a known uid is replaced); the other users are no longer signed in. */
	public static void addUser(PPUserBean bean) {
		// Clearing every flag first means that only the inserted row can carry islogin "1".
		clearLogin();
		resolver().insert(PPUserBeanProvider.CONTENT_URI, PPUserBean.buildContentValues(bean));
	}

	/** Signs out: no user is signed in, and the show profile is gone. */
	public static void logoutUser() {
		clearLogin();
		// Deletes every show profile row, not just the current user's.
		resolver().delete(ShowUserBeanProvider.CONTENT_URI, null, null);
	}

	private static void clearLogin() {
		ContentValues values = new ContentValues();
		values.put(PPUserBeanProvider.Columns.islogin, NOT_LOGINED);
		// A null selection updates every passport row.
		resolver().update(PPUserBeanProvider.CONTENT_URI, values, null, null);
	}

	/** The show profile of the signed-in user, or null when nobody is signed in. */
	public static ShowUserBean getLoginShowUser() {
		// A stored profile is hidden when nobody is signed in.
		if (getLoginedUser() == null) {
			return null;
		}
		// No selection is used: the one stored row is the profile, whatever user it belongs to.
		Cursor cursor = resolver().query(ShowUserBeanProvider.CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? ShowUserBean.createFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** Stores the show profile in place of the one stored; null is ignored. */
	public static void addShowUser(ShowUserBean bean) {
		if (bean == null) {
			return;
		}
		// Deleting all rows first keeps exactly one profile stored.
		resolver().delete(ShowUserBeanProvider.CONTENT_URI, null, null);
		resolver().insert(ShowUserBeanProvider.CONTENT_URI, ShowUserBean.buildContentValues(bean));
	}

	/** As addShowUser: the reply's profile replaces the stored one. */
	public static void addOrReplaceShowUser(ShowUserBean bean) {
		addShowUser(bean);
	}
}
