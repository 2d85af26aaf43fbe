/*
 * Owns the statistics database file and its single event table through SQLiteOpenHelper, as one
 * process-wide instance built from the application context. Callers take a handle with getReadDB
 * or getWriteDB and must call close once for each. close only decrements a static counter and
 * shuts the real connection when the counter reaches 0. The INDEX_ constants give column positions
 * in the order onCreate declares them and are used to read whole rows by position.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper
{
    private static final int version = 4;
    private static DatabaseHelper helper = null;
    private static final String DB_NAME = "statistics.db";  
    protected static final String TABLE_NAME = "event";
    /**
     * Counts handles given out and not yet closed; it changes only inside synchronized methods of
     * the single instance.
     */
    private static int openConnections = 0;
    protected static final int INDEX_EVENTID = 0;
    protected static final int INDEX_CURRENTEVENT = 1;
    protected static final int INDEX_ISFIRST = 2;
    protected static final int INDEX_EVENTTIME = 3;
    protected static final int INDEX_DURATION = 4;
    protected static final int INDEX_DEFINEID = 5;
    protected static final int INDEX_PAGEID = 6;
    protected static final int INDEX_SESSIONID = 7;
    protected static final int INDEX_PARAMS = 8;
    protected static final int INDEX_PAGEDUR = 9;
    protected static final int INDEX_PREPAGEID = 10;
    protected static final int INDEX_MODULEID = 11;
    protected static final int INDEX_MODULECNT = 12;
    
    private DatabaseHelper(Context context){
        super(context, DB_NAME, null, version);   
    }  
  
    protected synchronized static DatabaseHelper getInstance(Context context) {  
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext()); 
        }  
        return helper;  
    }  
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The if not exists clause lets onUpgrade call this on an existing table without failing.
		String sql = "create table if not exists " + TABLE_NAME
				+ " (eventid integer primary key autoincrement "
				+ ",currevent varchar(20),isfirst varchar(20),"
				+ "eventtime varchar(20),duration varchar(20)"
				+ ",defineid varchar(64),activityid varchar(40)"
				+ ",sessionid varchar(64),params varchar(100)"
				+ ",pagedur varchar(20)"
				+ ",prepageid varchar(40)"
				+ ",moduleid varchar(20)"
				+ ",modulecnt varchar(100)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch appends the columns that the stored version lacks, in the same relative
		// order as onCreate; from version 3, for example, only moduleid and modulecnt are added.
		if(oldVersion == 1) {
			db.execSQL("alter table " + TABLE_NAME + " add column params varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column pagedur varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column prepageid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column moduleid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column modulecnt varchar");
		}else if(oldVersion == 2) {
			db.execSQL("alter table " + TABLE_NAME + " add column pagedur varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column prepageid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column moduleid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column modulecnt varchar");
		}else if(oldVersion == 3) {
			db.execSQL("alter table " + TABLE_NAME + " add column moduleid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column modulecnt varchar");
		}
		// The table already exists here, so this call leaves it unchanged.
		onCreate(db);
	}
	
	/**
	 * Left empty, so a file with a higher stored version is opened as is instead of raising the
	 * framework's default error.
	 */
	@Override    
	public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		 
	}
	
	public synchronized SQLiteDatabase getReadDB() {  
		openConnections++;
	    return super.getReadableDatabase();  
	}  
	  
	public synchronized SQLiteDatabase getWriteDB() {  
		openConnections++;
	    return super.getWritableDatabase();  
	}  
	    
	@Override  
	public synchronized void close() {  
		// Two overlapping callers raise the count to 2. The first close drops it to 1 and keeps
		// the connection, and the second reaches 0 and closes it.
		openConnections--;
		if(openConnections == 0){
			super.close();
		}
	}  

   
}
