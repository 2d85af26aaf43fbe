/*
 * Static analytics agent that records app sessions, custom events, module events and page views as
 * Event objects. launchApp stores the context and loads the collection type and cycle. onResume
 * runs a background thread that starts a session, and it sends the stop event that onPause cached
 * once that stop has timed out or belongs to another session. Each event method either stores the
 * event in the database and starts a periodic upload timer (type 1), or stores it and posts it at
 * once (type 0). Every method shares the static context, session and page fields.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CYAgent {
	/**
	 * CyouLog prints only while this flag is true.
	 */
	public static boolean DEBUG = false;
	public static String USER_ID = "";
	private static Context context;
	/**
	 * Starts as null. onResume fills it, so events raised before the first onResume carry a null
	 * session id.
	 */
	protected static String SESSION_ID;//生成
	/**
	 * Seconds since the epoch, set in generateSeesion. Zero means no session yet, and onPause
	 * checks for that.
	 */
	protected static long SESSION_START;//生成
	/**
	 * Compared against differences in whole seconds between event times and now.
	 */
	protected static int SESSION_TIMEOUT = 30;// seconds
	protected static int isFirst;//生成
	private static final int DEFAULT_COUNT = 50;
	/**
	 * Value 1 batches events through the database and the timer, and value 0 posts each event
	 * right away. With any other value, the event methods do neither.
	 */
	private static int CY_COLLECT_TYPE = 0;
	/**
	 * The timer period in milliseconds is this value times 60000. For example, 1 gives 60000 ms.
	 */
	private static int CY_COLLECT_CYCLE = 1; // minutes
	/**
	 * Keeps a second timer from being scheduled. postNativeData resets it when it cancels the
	 * timer.
	 */
	private static boolean TIMER_STARTED = false;
	private static Timer timer = null;
	
	private static String PAGE_ID = "";
	private static String PRE_PAGE_ID = "";
	private static long PAGE_DURING = 0;
	/**
	 * Milliseconds since the epoch, set by onPageStart.
	 */
	private static long PAGE_START_TIME = 0;

	private CYAgent() {
	}

	/**
	 * A null context is only logged. Then the defaults (type 0, one-minute cycle) stay in effect.
	 */
	public static void launchApp(Context con) {
		if (con == null) {
			CyouLog.e("launchApp:context is null");
		} else {
			context = con;
			loadConfig(context);
		}
	}

	static void startTimer() {
		if (!TIMER_STARTED) {
			// A daemon timer, so it does not keep the process alive. A new Timer is built on each
			// start because a cancelled one cannot be reused.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					postNativeData(context);
				}
			};
			timer.schedule(task, CY_COLLECT_CYCLE * 60 * 1000,
					CY_COLLECT_CYCLE * 60 * 1000);
			TIMER_STARTED = true;
			CyouLog.d("timer started");
		}
	}

	static void saveCurrentEvent(Context con, Event mEvent) {
		DBManager dbManager = new DBManager(con);
		ArrayList<Event> eventArray = new ArrayList<Event>();
		eventArray.add(mEvent);
		dbManager.insertEvent(eventArray);
	}

	/**
	 * Returns true without touching the database when there is no connection. A count of 0 or less
	 * cancels the timer and returns false. A count from 1 to 50 is posted in one request and
	 * deleted only on success, and true is returned even if that post fails.
	 */
	static boolean postNativeData(Context con) {
		if (Utils.hasInternet(con)) {
			DBManager dbManager = new DBManager(con);
			PostDataManager postManager = new PostDataManager(con);

			int count = dbManager.getCount();
			if (count <= 0 || count > 50) {
				if (count > 50) {
					// Since count is above 50 here, the first branch never applies, and time is
					// count/50 + 1. For example, 120 gives 3 passes and 100 gives 3 passes. A pass
					// whose query yields null or nothing posts nothing.
					int time = (count / 50) == 0 ? (count / 50)
							: (count / 50 + 1);
					boolean result;
					for (int i = 0; i < time; i++) {
						ArrayList<Event> tmpArray = dbManager.query(50);
						if (tmpArray != null && tmpArray.size() > 0) {
							result = postManager.post(tmpArray);
							if (result) {
								CyouLog.d("post data success");
								dbManager.delete(tmpArray);
								continue;
							}
							CyouLog.d("post data failed");
							// A failed batch stops the loop, and that batch and every later batch
							// stay stored for the next run.
							return false;
						}
					}
				} else {
					if (timer != null) {
						CyouLog.d("stop timer");
						timer.cancel();
						TIMER_STARTED = false;
					}
					return false;
				}
			} else {
				ArrayList<Event> eventArray = dbManager.query(count);

				boolean result = postManager.post(eventArray);
				if (result) {
					CyouLog.d("post data success");
					dbManager.delete(eventArray);
				} else {
					CyouLog.d("post data failed");
				}
			}
		}
		return true;
	}

	/**
	 * The event is inserted before any network check, so it stays stored while offline or after a
	 * failed post. The list that insertEvent returns is what gets posted and, on success, deleted.
	 */
	static void postCurrentEvent(Context con, Event mEvent) {
		ArrayList<Event> eventArray = new ArrayList<Event>();
		eventArray.add(mEvent);
		DBManager dbManager = new DBManager(con);
		ArrayList<Event> result = dbManager.insertEvent(eventArray);
		if (Utils.hasInternet(con)) {
			PostDataManager postManager = new PostDataManager(con);
			boolean postResult = postManager.post(result);
			if (postResult) {
				CyouLog.d("post data success");
				dbManager.delete(result);
			} else {
				CyouLog.d("post data failed");
			}
		}
	}

	static void loadConfig(Context con) {
		DeviceManager deviceManager = new DeviceManager(con);
		CY_COLLECT_CYCLE = deviceManager.getCollectCircle();// minutes
		CY_COLLECT_TYPE = deviceManager.getCollectType();
	}

	public static void onResume(Context con) {
		// A null argument keeps the previously stored context.
		context = con == null ? context : con;
		Context mContext = context;
		Event mCacheEvent = PreferenceUtil.getCacheEvent(mContext);
		if (mCacheEvent!=null) {
			long time1 = Long.parseLong(mCacheEvent.getEventTime());
			long time2 = System.currentTimeMillis() / 1000;
			// Page tracking is reset if the cached stop is older than the timeout. For example, a
			// stop at 1000 s and a resume at 1031 s gives 31 > 30, so the reset happens.
			if ((time2 - time1) > SESSION_TIMEOUT) {
				PAGE_ID = "";
				PRE_PAGE_ID = "";
				PAGE_DURING = 0;
				PAGE_START_TIME = 0;
			}
		}
		new Thread() {
			@Override
			public void run() {
				// 1.start
				if (TextUtils.isEmpty(SESSION_ID)) {
					SESSION_ID = generateSeesion(mContext);
					// A value of 1 is recorded back through setFirst before the start event
					// carries it.
					isFirst = PreferenceUtil.isFirst(mContext);
					if (isFirst == 1) {
						PreferenceUtil.setFirst(mContext);
					}
					Event mEvent = new Event();
					mEvent.setCurrentEvent("start");
					mEvent.setIsFirst(String.valueOf(isFirst));
					mEvent.setEventTime(Utils.getTime());
					mEvent.setDuration("");
					mEvent.setDefineId("");
					mEvent.setSessionId(SESSION_ID);
					if (CY_COLLECT_TYPE == 1) {
						saveCurrentEvent(mContext, mEvent);
						startTimer();
					} else if (CY_COLLECT_TYPE == 0) {
						postCurrentEvent(mContext, mEvent);
					}
					// After the start event, any events still in the database are flushed.
					postNativeData(mContext);
				}
				// 2.stop
				Event mCacheEvent = PreferenceUtil.getCacheEvent(mContext);
				if (mCacheEvent != null) {
					long time1 = Long.parseLong(mCacheEvent.getEventTime());
					long time2 = System.currentTimeMillis() / 1000;
					// A cached stop is sent when it timed out or came from a different session.
					// The page event is sent before it, but only if that page event shares the
					// stop's session.
					if ((time2 - time1) > SESSION_TIMEOUT || !mCacheEvent.getSessionId().equals(SESSION_ID)) {
						Event mPageEvent = PreferenceUtil.getPageEvent(mContext);
						if (mPageEvent != null && mCacheEvent.getSessionId().equals(mPageEvent.getSessionId())) {
							postCurrentEvent(mContext, mPageEvent);
							PreferenceUtil.clearPageEventCache(mContext);
						}
						postCurrentEvent(mContext, mCacheEvent);
						PreferenceUtil.clearStopEventCache(mContext);
						//缓存的stop属于当前session时，生成新的sessionid并start
						if(mCacheEvent.getSessionId().equals(SESSION_ID)){
							isFirst = PreferenceUtil.isFirst(mContext);
							if (isFirst == 1) {
								PreferenceUtil.setFirst(mContext);
							}
							SESSION_ID = generateSeesion(mContext);
							Event mEvent = new Event();
							mEvent.setCurrentEvent("start");
							mEvent.setIsFirst(String.valueOf(isFirst));
							mEvent.setEventTime(Utils.getTime());
							mEvent.setDuration("");
							mEvent.setDefineId("");
							mEvent.setSessionId(SESSION_ID);
							if (CY_COLLECT_TYPE == 1) {
								saveCurrentEvent(mContext, mEvent);
								startTimer();
							} else if (CY_COLLECT_TYPE == 0) {
								postCurrentEvent(mContext, mEvent);
							}
							postNativeData(mContext);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Nothing is posted here. The stop event is cached with duration = close − start in seconds;
	 * for example, start 1000 and close 1095 gives "95". onResume sends it later.
	 */
	public static void onPause(Context con) {
		context = con == null ? context : con;
		if (!TextUtils.isEmpty(SESSION_ID) && SESSION_START != 0) {
			long session_close = System.currentTimeMillis() / 1000;
			long session_duration = session_close - SESSION_START;

			Event event = new Event();
			event.setCurrentEvent("stop");
			event.setDefineId("");
			event.setEventTime(String.valueOf(session_close));
			event.setIsFirst("");
			event.setDuration(String.valueOf(session_duration));
			event.setSessionId(SESSION_ID);
			PreferenceUtil.setCacheEvent(context, event);
		}
	}

	public static void onEvent(Context con, final String eventId) {
		context = con == null ? context : con;
		// The context is captured now, while SESSION_ID is read only when the thread runs.
		Context mContext = context;
		new Thread() {
			@Override
			public void run() {
				Event mEvent = new Event();
				mEvent.setCurrentEvent("define");
				mEvent.setDefineId(eventId);
				mEvent.setEventTime(Utils.getTime());
				mEvent.setIsFirst("");
				mEvent.setDuration("");
				mEvent.setSessionId(SESSION_ID);
				if (CY_COLLECT_TYPE == 1) {
					saveCurrentEvent(mContext, mEvent);
					startTimer();
				} else if (CY_COLLECT_TYPE == 0) {
					postCurrentEvent(mContext, mEvent);
				}
			}
		}.start();
	}
	
	public static void onEvent(Context con, final String eventId,
			final Map<String, String> params) {
		context = con == null ? context : con;
		Context mContext = context;
		new Thread() {
			@Override
			public void run() {
				Event mEvent = new Event();
				mEvent.setCurrentEvent("define");
				mEvent.setDefineId(eventId);
				mEvent.setEventTime(Utils.getTime());
				mEvent.setIsFirst("");
				mEvent.setDuration("");
				mEvent.setSessionId(SESSION_ID);
				
				// A null or empty map leaves the params unset. A key whose put throws is printed
				// and skipped.
				if (params!=null && params.size()>0) {
					JSONObject obj = new JSONObject();
					for (String key : params.keySet()) {
						String value = params.get(key);
						try {
							obj.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mEvent.setParams(obj.toString());
				}
				
				if (CY_COLLECT_TYPE == 1) {
					saveCurrentEvent(mContext, mEvent);
					startTimer();
				} else if (CY_COLLECT_TYPE == 0) {
					postCurrentEvent(mContext, mEvent);
				}
			}
		}.start();
	}
	
	public static void onMoudleEvent(Context con, final String moduleid,
			final String modulecnt) {
		context = con == null ? context : con;
		Context mContext = context;
		new Thread() {
			@Override
			public void run() {
				Event mEvent = new Event();
				mEvent.setCurrentEvent("module");
				mEvent.setEventTime(Utils.getTime());
				mEvent.setIsFirst("");
				mEvent.setDuration("");
				mEvent.setSessionId(SESSION_ID);
				mEvent.setModuleid(moduleid);
				mEvent.setModulecnt(modulecnt);
				if (CY_COLLECT_TYPE == 1) {
					saveCurrentEvent(mContext, mEvent);
					startTimer();
				} else if (CY_COLLECT_TYPE == 0) {
					postCurrentEvent(mContext, mEvent);
				}
			}
		}.start();
	}

	public static void onPageStart(String pagename) {
		// The current page becomes the previous page before the new name is stored.
		PRE_PAGE_ID = PAGE_ID;
		PAGE_ID = pagename;
		
		PAGE_START_TIME = System.currentTimeMillis();
	}

	public static void onPageEnd(String pagename) {
		// A name that does not match the started page clears all page state and sends no page
		// event.
		if (!PAGE_ID.equals(pagename)) {
			CyouLog.e("The start pageid is not same as end pageid.");
			PAGE_ID = "";
			PRE_PAGE_ID = "";
			PAGE_DURING = 0;
			PAGE_START_TIME = 0;
		} else {
			// The elapsed time is rounded up to whole seconds. For example, 1500 ms gives 2, and 0
			// ms gives 0.
			PAGE_DURING = (long) Math
					.ceil((System.currentTimeMillis() - PAGE_START_TIME) / 1000.0);
			if (PAGE_DURING >= 0) {
				// The values are copied into final locals so that a later onPageStart cannot
				// change what the thread sends.
				final String pageId = PAGE_ID;
				final String prePageId = PRE_PAGE_ID;
				final long pageDuring = PAGE_DURING;
				new Thread() {
					@Override
					public void run() {
						Event mEvent = new Event();
						mEvent.setCurrentEvent("page");
						mEvent.setSessionId(SESSION_ID);
						mEvent.setEventTime(Utils.getTime());
						mEvent.setPageid(pageId);
						mEvent.setPagedur(String.valueOf(pageDuring));
						mEvent.setPrepageid(prePageId);
						
						if (CY_COLLECT_TYPE == 1) {
							saveCurrentEvent(context, mEvent);
							startTimer();
						} else if (CY_COLLECT_TYPE == 0) {
							postCurrentEvent(context, mEvent);
						}
					}
				}.start();
			}

			//缓存页面事件，会话结束后在onResume中随stop事件一起post出去
			Event mEvent = new Event();
			mEvent.setSessionId(SESSION_ID);
			mEvent.setEventTime(Utils.getTime());
			// This placeholder page event (page "0", previous page = the page just ended, duration
			// "0") is what onResume sends along with a matching stop.
			mEvent.setPageid("0");
			mEvent.setPrepageid(PAGE_ID);
			mEvent.setPagedur("0");
			PreferenceUtil.setPageEvent(context, mEvent);
		}
	}

	public static String getDeviceUUID(Context con) {
		DeviceManager deviceManager = new DeviceManager(con);
		return deviceManager.getDeviceUuid();
	}

	/**
	 * The session id is the md5 of app id + time + device UUID. A null app id gives an empty id,
	 * which lets the next onResume try again. SESSION_START is set in both cases.
	 */
	private static String generateSeesion(Context con) {
		String sessionId = "";
		DeviceManager deviceManager = new DeviceManager(con);
		String appId = deviceManager.getAppID();
		if (appId != null) {
			String localDate = Utils.getTime();
			String seed = appId + localDate + deviceManager.getDeviceUuid();
			sessionId = Utils.md5(seed);
		} else {
			CyouLog.e("app id is not available");
		}
		SESSION_START = System.currentTimeMillis() / 1000;
		return sessionId;
	}

	public static void exit() {
		// After this, calls that pass a null context fall back to null.
		context = null;
	}
}
