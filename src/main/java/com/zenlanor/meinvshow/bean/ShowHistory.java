/*
 * Records a live room the user has watched and keeps a capped local history of such rooms through
 * a content provider. Instances come from a server JSON object, from a ShowRoomBean, or from
 * provider rows. insertOrUpdateToLocalDB updates the row with the same roomId or inserts a new one
 * and then trims the table to the fifty newest by latestTime. Only roomId, roomName, masterNo,
 * logo and latestTime are stored, so entries read back have null pId and online and a false
 * liveStatus.
 */
package com.zenlanor.meinvshow.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.zenlanor.meinvshow.db.ShowHistoryProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美女秀观看过的直播间
 */
public class ShowHistory extends MyHistoryBase
{

	private String masterNo;

	private String roomId;

	private String pId;

	private String logo;

	private String roomName;

	private String online;

	private boolean liveStatus;

	private long latestTime;

	public ShowHistory() { }

	/**
	 * The room id doubles as the display name. The time is set to now through setLatestTime, which
	 * also fills latestTimeDate.
	 */
	public ShowHistory(String mRoomId)
	{
		this.roomId = mRoomId;
		this.roomName = mRoomId;
		setLatestTime(System.currentTimeMillis());
	}

	public ShowHistory(String mNo, String mRoomId, String mLogo, String mRoomName)
	{
		this.masterNo = mNo;
		this.roomId = mRoomId;
		this.logo = mLogo;
		this.roomName = mRoomName;
		setLatestTime(System.currentTimeMillis());
	}

	/**
	 * Expects latestTime already in milliseconds. It sets latestTimeDate directly so that the two
	 * fields agree.
	 */
	public ShowHistory(String mNo, String mRoomId, String mPId, String mLogo, String mRoomName, String mOnline, boolean mLiveStatus, long mLatestTime)
	{
		this.masterNo = mNo;
		this.roomId = mRoomId;
		this.pId = mPId;
		this.logo = mLogo;
		this.roomName = mRoomName;
		this.online = mOnline;
		this.liveStatus = mLiveStatus;
		this.latestTime = mLatestTime;
		latestTimeDate = new Date(mLatestTime);
	}

	public String getMasterNo()
	{
		return masterNo;
	}

	public void setMasterNo(String masterNo)
	{
		this.masterNo = masterNo;
	}

	@Override
	public String getRoomId()
	{
		return roomId;
	}

	public void setRoomId(String roomId)
	{
		this.roomId = roomId;
	}

	@Override
	public String getPId()
	{
		return pId;
	}

	public void setPId(String pId)
	{
		this.pId = pId;
	}

	public String getLogo()
	{
		return logo;
	}

	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	public String getRoomName()
	{
		return roomName;
	}

	public void setRoomName(String roomName)
	{
		this.roomName = roomName;
	}

	public String getOnline()
	{
		return online;
	}

	public void setOnline(String online)
	{
		this.online = online;
	}

	/**
	 * 当前直播间播放状态
	 */
	@Override
	public boolean getLiveStatus()
	{
		return liveStatus;
	}

	/**
	 * 设置当前直播间播放状态
	 */
	@Override
	public void setLiveStatus(boolean liveStatus)
	{
		this.liveStatus = liveStatus;
	}

	/**
	 * 最近观看时间
	 */
	@Override
	public long getLatestTime()
	{
		return latestTime;
	}

	/**
	 * 设置最近观看时间
	 */
	public void setLatestTime(long latestTime)
	{
		// Every change of the time through this setter also rebuilds latestTimeDate. Writing
		// latestTime directly would leave the Date stale, which is why createFromJson sets both.
		this.latestTime = latestTime;
		latestTimeDate = new Date(latestTime);
	}

	public Date latestTimeDate;

	@Override
	public String toString()
	{
		return "ShowHistory{" + "latestTimeDate=" + latestTimeDate + ", masterNo='" + masterNo + '\'' + ", roomId='" + roomId + '\'' + ", pId='" + pId + '\'' + ", logo='" + logo + '\'' + ", roomName='" + roomName + '\'' + ", online='" + online + '\'' + ", liveStatus=" + liveStatus + ", latestTime=" + latestTime + '}';
	}

	/**
	 * Reads every field with the throwing getters, so any missing or mistyped key prints the stack
	 * trace and returns null instead of a partial entry. roomName is passed through Html.fromHtml,
	 * so entities such as &amp; become plain characters. latestTime is scaled by 1000 before the
	 * Date is built, so 120 becomes 120000 milliseconds.
	 */
	public static ShowHistory createFromJson(JSONObject jsonObject)
	{
		ShowHistory showHistory = null;
		try
		{
			showHistory = new ShowHistory();
			showHistory.masterNo = jsonObject.getString("masterNo");
			showHistory.roomId = jsonObject.getString("roomId");
			showHistory.logo = jsonObject.getString("logo");
			showHistory.pId = jsonObject.getString("pId");
			showHistory.roomName = Html.fromHtml(jsonObject.getString("roomName")).toString();
			showHistory.online = jsonObject.getString("online");
			showHistory.latestTime = jsonObject.getLong("latestTime") * 1000;
			showHistory.latestTimeDate = new Date(showHistory.latestTime);
			showHistory.liveStatus = jsonObject.getBoolean("liveStatus");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			showHistory = null;
		}
		return showHistory;

	}

	/**
	 * Uses picUrl as the logo and falls back to nickName when roomName is null or empty.
	 * ShowRoomBean's factories do not set roomName, so beans built by them take the nickname. The
	 * time is set to now.
	 */
	public static ShowHistory createFromShowRoomBean(ShowRoomBean showRoomBean)
	{
		ShowHistory showHistory = new ShowHistory(showRoomBean.masterNo, showRoomBean.roomId, showRoomBean.picUrl, TextUtils.isEmpty(showRoomBean.roomName) ? showRoomBean.nickName : showRoomBean.roomName);
		return showHistory;
	}

	/**
	 * Upper bound on stored rows, enforced after each insert by ensureLocalShowHistoryNum.
	 */
	private static final int MAX_NUM_LOCAL_DB = 50;

	/**
	 * Only these five columns are written, so pId, online and liveStatus are not kept locally.
	 */
	public static ContentValues buildContentValues(ShowHistory showHistory)
	{
		ContentValues values = new ContentValues();
		values.put("roomId", showHistory.getRoomId());
		values.put("roomName", showHistory.getRoomName());
		values.put("masterNo", showHistory.getMasterNo());
		values.put("logo", showHistory.getLogo());
		values.put("latestTime", showHistory.getLatestTime());

		return values;
	}

	/**
	 * Reads rows newest first. Cursor indexes 0 to 4 follow the projection order, so the
	 * projection and the getters must change together. Returns null, not an empty list, when the
	 * cursor is null or has no rows.
	 */
	public static ArrayList<ShowHistory> getAllFromLocalDB(Context context)
	{

		Cursor cursor = context.getContentResolver().query(ShowHistoryProvider.CONTENT_URI, new String[] { "roomId", "roomName", "logo", "masterNo", "latestTime" }, null, null, "latestTime DESC");
		ArrayList<ShowHistory> searchAutoCompleteEntities = null;
		if (cursor != null && cursor.moveToFirst())
		{
			searchAutoCompleteEntities = new ArrayList<ShowHistory>();
			do
			{
				ShowHistory showHistory = new ShowHistory();
				showHistory.setRoomId(cursor.getString(0));
				showHistory.setRoomName(cursor.getString(1));
				showHistory.setLogo(cursor.getString(2));
				showHistory.setMasterNo(cursor.getString(3));
				showHistory.setLatestTime(cursor.getLong(4));

				searchAutoCompleteEntities.add(showHistory);
			} while (cursor.moveToNext());
			cursor.close();
		}
		else if (cursor != null)
		{
			cursor.close();
		}
		return searchAutoCompleteEntities;
	}

	public static void deleteAllFromLocalDB(Context context)
	{
		context.getContentResolver().delete(ShowHistoryProvider.CONTENT_URI, null, null);
	}

	/**
	 * Builds one selection such as "roomId = ? OR roomId = ?", with one argument per entry.
	 * Returns true only when the deleted count equals the collection size, so duplicate room ids
	 * in the collection report false. A null collection clears the whole table and returns true.
	 */
	public static boolean deleteFromLocalDB(Context context, Collection<ShowHistory> showHistoryCollection)
	{
		if (showHistoryCollection != null)
		{
			StringBuilder stringBuilder = new StringBuilder();
			ArrayList<String> selectionArgs = new ArrayList<String>();

			String selection = "roomId";// 选取指定列
			for (ShowHistory showHistory : showHistoryCollection)
			{
				if (stringBuilder.length() > 0)
				{
					stringBuilder.append(" OR ");
				}
				stringBuilder.append(selection).append(" = ?");
				selectionArgs.add(String.valueOf(showHistory.getRoomId()));
			}
			int num = context.getContentResolver().delete(ShowHistoryProvider.CONTENT_URI, stringBuilder.toString(), selectionArgs.toArray(new String[0]));
			return num == showHistoryCollection.size();
		}
		else
		{
			deleteAllFromLocalDB(context);
			return true;
		}
	}

	public static boolean deleteFromLocalDB(Context context, ShowHistory showHistory)
	{
		ArrayList<ShowHistory> list = new ArrayList<ShowHistory>();
		list.add(showHistory);
		return deleteFromLocalDB(context, list);
	}

	/**
	 * An existing row for this room is updated in place, so the row count does not change. A new
	 * row is inserted and then the table is trimmed. The cursor is closed before writing in both
	 * branches.
	 */
	public static void insertOrUpdateToLocalDB(Context context, ShowHistory showHistory)
	{
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(ShowHistoryProvider.CONTENT_URI, new String[] { "roomId" }, "roomId = ?", new String[] { showHistory.getRoomId() }, null);
		if (cursor != null && cursor.moveToFirst())
		{
			cursor.close();
			resolver.update(ShowHistoryProvider.CONTENT_URI, buildContentValues(showHistory), "roomId = ?", new String[] { showHistory.getRoomId() });
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
			resolver.insert(ShowHistoryProvider.CONTENT_URI, buildContentValues(showHistory));

			ensureLocalShowHistoryNum(context);
		}
	}

	/**
	 * Counts the rows first. Only when there are more than fifty does it reload them newest first
	 * and delete everything from index fifty on. For example, with 52 rows it removes indexes 50
	 * and 51, which are the two oldest.
	 */
	private static void ensureLocalShowHistoryNum(Context context)
	{
		Cursor cursor = context.getContentResolver().query(ShowHistoryProvider.CONTENT_URI, new String[] { "roomId", "roomName", "logo", "masterNo", "latestTime" }, null, null, "latestTime");

		if (cursor != null && cursor.getCount() > MAX_NUM_LOCAL_DB)
		{
			cursor.close();
			ArrayList<ShowHistory> searchAutoCompleteEntities = getAllFromLocalDB(context);
			int num = searchAutoCompleteEntities.size();
			if (num > MAX_NUM_LOCAL_DB)
			{
				ArrayList<ShowHistory> needDeleteSearchlist = new ArrayList<ShowHistory>(searchAutoCompleteEntities.subList(MAX_NUM_LOCAL_DB, num));
				deleteFromLocalDB(context, needDeleteSearchlist);
			}
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
