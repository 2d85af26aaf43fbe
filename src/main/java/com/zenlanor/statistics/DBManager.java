/*
 * Persists Event objects in the SQLite event table and reads them back. insertEvent writes rows
 * and learns their generated ids, query returns the lowest ids up to a limit, delete removes rows
 * by id, and getCount counts them. Each method opens the database through the shared
 * DatabaseHelper singleton and, on a normal return, calls helper.close() once, so the helper's
 * open count rises and falls in pairs. All four methods are synchronized on this manager.
 */
package com.zenlanor.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 数据库操作
 * 
 */
class DBManager {

	/**
	 * Singleton instance, so every manager shares one open count and one connection.
	 */
	private DatabaseHelper helper;

	public DBManager(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 插入多条数据，返回插入成功的事件
	 */
	synchronized ArrayList<Event> insertEvent(ArrayList<Event> events) {
		ArrayList<Event> results = new ArrayList<Event>();
		SQLiteDatabase db = helper.getWriteDB();
		// Null or empty input still opens and closes the database and returns an empty list.
		if (events != null && events.size() > 0) {
			for (Event event : events) {
				ContentValues values = new ContentValues();
				values.put("currevent", event.getCurrentEvent());
				values.put("isfirst", event.getIsFirst());
				values.put("eventtime", event.getEventTime());
				values.put("duration", event.getDuration());
				values.put("defineid", event.getDefineId());
				// The event's pageid is written to the activityid column.
				values.put("activityid", event.getPageid());
				values.put("sessionid", event.getSessionId());
				values.put("params", event.getParams());
				values.put("pagedur", event.getPagedur());
				values.put("prepageid", event.getPrepageid());
				values.put("moduleid", event.getModuleid());
				values.put("modulecnt", event.getModulecnt());

				// A failed insert skips to the next event; the single close() at the end is the
				// one decrement of the shared open count for this call.
				if(db.insert(DatabaseHelper.TABLE_NAME, null, values) == -1){
					continue;
				}
				
				// The new id is read back as the largest eventid: with rows 1 to 5 stored, the
				// insert makes 6, and this descending query with limit 1 returns 6. The event is
				// updated in place, and only events that reach this point are in the result.
				Cursor cursor = db.query(DatabaseHelper.TABLE_NAME,
						new String[] { "eventid" }, null, null, null, null,
						"eventid desc", "1");

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int eventId = cursor.getInt(cursor.getColumnIndex("eventid"));
					event.setEventId(eventId);
					results.add(event);

				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		helper.close();
		return results;
	}

	/**
	 * 按eventid升序查询指定条数的记录
	 * 
	 * @param Internal 最多返回的条数
	 */
	synchronized ArrayList<Event> query(int Internal) {
		ArrayList<Event> events = null;
		SQLiteDatabase db = helper.getReadDB();
		// A null projection returns every column in table order, so the fixed INDEX_ positions
		// below must match DatabaseHelper's column order. The limit is passed as text, so 50 gives
		// at most the 50 lowest ids.
		Cursor cursor = db.query(DatabaseHelper.TABLE_NAME, null, null, null,
				null, null, "eventid asc", String.valueOf(Internal));
		// A null cursor makes the method return null rather than an empty list.
		if (cursor != null) {
			events = new ArrayList<Event>();
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.setEventId(cursor
						.getInt(DatabaseHelper.INDEX_EVENTID));
				event.setCurrentEvent(cursor
						.getString(DatabaseHelper.INDEX_CURRENTEVENT));
				event.setIsFirst(cursor
						.getString(DatabaseHelper.INDEX_ISFIRST));
				event.setEventTime(cursor
						.getString(DatabaseHelper.INDEX_EVENTTIME));
				event.setDuration(cursor
						.getString(DatabaseHelper.INDEX_DURATION));
				event.setDefineId(cursor
						.getString(DatabaseHelper.INDEX_DEFINEID));
				event.setPageid(cursor
						.getString(DatabaseHelper.INDEX_PAGEID));
				event.setSessionId(cursor
						.getString(DatabaseHelper.INDEX_SESSIONID));
				event.setParams(cursor
						.getString(DatabaseHelper.INDEX_PARAMS));
				event.setPagedur(cursor
						.getString(DatabaseHelper.INDEX_PAGEDUR));
				event.setPrepageid(cursor
						.getString(DatabaseHelper.INDEX_PREPAGEID));
				event.setModuleid(cursor
						.getString(DatabaseHelper.INDEX_MODULEID));
				event.setModulecnt(cursor
						.getString(DatabaseHelper.INDEX_MODULECNT));
				events.add(event);
			}
			cursor.close();
			helper.close();
		} else {
			helper.close();
		}
		return events;
	}

	/**
	 * 删除数据 按每个事件的eventid逐条删除，全部删除成功时返回true
	 * @param events
	 */
	synchronized boolean delete(ArrayList<Event> events) {
		SQLiteDatabase db = helper.getWriteDB();
		String whereCasues = null;
		String[] whereArgs = null;
		int count = 0;
		if (events != null && events.size() > 0) {
			for (Event event : events) {
				whereCasues = "eventid" + " = ?";
				whereArgs = new String[] { String.valueOf(event.getEventId()) };
				int ret = db.delete(DatabaseHelper.TABLE_NAME, whereCasues, whereArgs);
				count += ret;
			}
		}
		// Success means the rows removed equal the list size. Three events whose ids match only
		// two stored rows give 2 of 3 and false, and an id listed twice also fails because its
		// second delete removes 0.
		if (count == events.size()) {
			CyouLog.d("clear data success");
			helper.close();
			return true;
		} else {
			CyouLog.d("clear data failed");
			helper.close();
			return false;
		}
	}
  
    /** 
     * 得到数据的条数 
     */  
    synchronized int getCount(){  
    	int count = 0;
        SQLiteDatabase db = helper.getReadDB();  
        // The count is the size of a cursor over all rows with no filter.
        Cursor  c = db.query(DatabaseHelper.TABLE_NAME, null, null, null, null,null,null);  
        if(c != null)  
        { 
            count = c.getCount();
            c.close();
            helper.close();
        }  else {
        	helper.close();
        }
        return count;
    }  
}
