/*
 * Static state links the calls: addShowMoudleEnterEvent must run first for the gift, goods and
 * recharge events to name a room. Until then they carry "", and the room stays set until the next
 * enter, even after the user leaves. Plain events go straight through, or are collected in an
 * EventBuilder until end().
 */
package com.zenlanor.meinvshow.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the screens count: plain events (with optional parameters) and the BI "show" module
 * events, all handed to BIStatistics and so to CYAgent. The room entered last is remembered, so
 * the gift, goods and recharge events carry it.
 */
public class ShowBIHelper {
	/**
	 * Starts as "" rather than null, so events sent before any enter still pass text.
	 */
	private static String sCurrentRoomId = "";
	private static String sCurrentRoomName = "";

	/** Builds one event with parameters: beginSetEvent(id).addParam(k, v)...end(). */
	public static class EventBuilder {
		private final String mEventId;
		/**
		 * Put in a HashMap, so adding a key twice keeps the last value, and the order of
		 * parameters is not kept.
		 */
		private final Map<String, String> mParams = new HashMap<String, String>();

		EventBuilder(String eventId) {
			mEventId = eventId;
		}

		public EventBuilder addParam(String key, String value) {
			mParams.put(key, value);
			return this;
		}

		/** Sends the event; without parameters it goes as a plain event. */
		public void end() {
			// An empty map is sent as null, like addEvent, so a builder with no parameters is
			// reported just as a plain event.
			BIStatistics.setEvent(mEventId, mParams.isEmpty() ? null : mParams);
		}
	}

	public static void addEvent(String eventId) {
		BIStatistics.setEvent(eventId, null);
	}

	public static EventBuilder beginSetEvent(String eventId) {
		return new EventBuilder(eventId);
	}

	/** The user entered a room: counted, and the room is remembered. */
	public static void addShowMoudleEnterEvent(Context context, String roomId, String roomName, String userId) {
		// The room is stored before the enter is reported. Later events in the room rely on these
		// fields, which are read without synchronization.
		sCurrentRoomId = roomId;
		sCurrentRoomName = roomName;
		BIStatistics.setShowEnter(roomId, roomName, userId);
	}

	public static void addShowMoudleGiftEvent(Context context, String userId, String giftId, String giftName,
			String giftNum) {
		BIStatistics.setShowGift(sCurrentRoomId, sCurrentRoomName, userId, giftId, giftName, giftNum);
	}

	public static void addShowMoudleGoodsEvent(Context context, String userId, String goodsType, String goodsId,
			String goodsName) {
		BIStatistics.setShowGoods(sCurrentRoomId, sCurrentRoomName, userId, goodsType, goodsId, goodsName);
	}

	public static void addShowMoudleRechargeEvent(Context context, String userId, String coin) {
		BIStatistics.setShowRecharge(sCurrentRoomId, sCurrentRoomName, userId, coin);
	}

	/** The name of the room entered last, "" before any. */
	public static String getCurrentRoomName() {
		return sCurrentRoomName;
	}
}
