/*
 * Persists small statistics state in three private SharedPreferences files: a first-launch marker,
 * one cached "stop" event and one cached "page" event. Each setter overwrites its file's keys with
 * commit, and each getter rebuilds an Event from the stored strings. The clear methods wipe a
 * whole file. A getter returns null when no eventTime is stored, so callers can treat a missing or
 * cleared cache as absent.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 
 * 保存字段到sharedPreferences
 */
class PreferenceUtil
{
    private static String PREF_NAME = "cy_statistics";
    private static String PREF_CACHE_NAME = "cy_statistics_cache";
    private static String PREF_PAGE_CACHE = "cy_statistics_page";

    static int isFirst(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        // Returns 1 until setFirst has been called, then 0 from then on.
        return sharedPreferences.getInt("isFirst", 1);
    }

    static void setFirst(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is on disk when this returns.
        sharedPreferences.edit().putInt("isFirst", 0).commit();
    }

    static void setCacheEvent(Context context, Event event)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_CACHE_NAME, Context.MODE_PRIVATE);
        // Only sessionId, duration and eventTime are stored; getCacheEvent fills the other fields
        // with fixed values.
        sharedPreferences.edit().putString("sessionId", event.getSessionId())
                .putString("duration", event.getDuration())
                .putString("eventTime", event.getEventTime()).commit();
    }

    static Event getCacheEvent(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_CACHE_NAME, Context.MODE_PRIVATE);
        Event event = new Event();
        event.setCurrentEvent("stop");
        event.setDefineId("");
        event.setDuration(sharedPreferences.getString("duration", ""));
        event.setEventTime(sharedPreferences.getString("eventTime", ""));
        event.setIsFirst("");
        event.setSessionId(sharedPreferences.getString("sessionId", ""));
        // An empty eventTime marks the cache as unset, so null is returned even if other keys hold
        // values.
        if (TextUtils.isEmpty(event.getEventTime()))
        {
            event = null;
        }

        return event;
    }

    static void setPageEvent(Context context, Event event)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_PAGE_CACHE, Context.MODE_PRIVATE);
        // Stores the page fields that getPageEvent reads back, overwriting any earlier page event.
        sharedPreferences.edit().putString("sessionId", event.getSessionId())
                .putString("eventTime", event.getEventTime())
                .putString("pageid", event.getPageid())
                .putString("prepageid", event.getPrepageid())
                .putString("pagedur", event.getPagedur())
                .commit();
    }

    static Event getPageEvent(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_PAGE_CACHE, Context.MODE_PRIVATE);
        Event event = new Event();
        // The type is fixed to "page"; duration, defineId and isFirst are left unset on this
        // Event.
        event.setCurrentEvent("page");
        event.setEventTime(sharedPreferences.getString("eventTime", ""));
        event.setSessionId(sharedPreferences.getString("sessionId", ""));
        event.setPageid(sharedPreferences.getString("pageid", ""));
        event.setPrepageid(sharedPreferences.getString("prepageid", ""));
        event.setPagedur(sharedPreferences.getString("pagedur", ""));
        if (TextUtils.isEmpty(event.getEventTime()))
        {
            event = null;
        }

        return event;
    }

    /**
     * 
     * 清除缓存数据
     * @param context
     */
    static void clearStopEventCache(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_CACHE_NAME, Context.MODE_PRIVATE);
        // Removes every key in the stop-event file, after which getCacheEvent returns null.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * 
     * 清除pageEvent
     * @param context
     */
    static void clearPageEventCache(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_PAGE_CACHE, Context.MODE_PRIVATE);
        // Removes every key in the page-event file, after which getPageEvent returns null.
        sharedPreferences.edit().clear().commit();
    }

}
