/*
 * Maps a numeric level or VIP type to the drawable resource of its badge. The two level tables
 * have 31 entries each, indexed by level, and the lookups clamp instead of throwing, so any int
 * level yields a resource from the table.
 */
package com.zenlanor.meinvshow.chat;

import com.zenlanor.meinvshow.R;

/**
 * The badges the room draws beside a user: the anchor level (room_masterlevel_0..30), the fan
 * (wealth) level (room_user_level_0..30) and the VIP badge.
 */
public class NativeSourceUtils {

	/**
	 * Index n holds the badge for anchor level n. Adding a level means appending here; the clamp
	 * follows the array's length.
	 */
	private static final int[] MASTER_LEVELS = { R.drawable.room_masterlevel_0, R.drawable.room_masterlevel_1,
			R.drawable.room_masterlevel_2, R.drawable.room_masterlevel_3, R.drawable.room_masterlevel_4,
			R.drawable.room_masterlevel_5, R.drawable.room_masterlevel_6, R.drawable.room_masterlevel_7,
			R.drawable.room_masterlevel_8, R.drawable.room_masterlevel_9, R.drawable.room_masterlevel_10,
			R.drawable.room_masterlevel_11, R.drawable.room_masterlevel_12, R.drawable.room_masterlevel_13,
			R.drawable.room_masterlevel_14, R.drawable.room_masterlevel_15, R.drawable.room_masterlevel_16,
			R.drawable.room_masterlevel_17, R.drawable.room_masterlevel_18, R.drawable.room_masterlevel_19,
			R.drawable.room_masterlevel_20, R.drawable.room_masterlevel_21, R.drawable.room_masterlevel_22,
			R.drawable.room_masterlevel_23, R.drawable.room_masterlevel_24, R.drawable.room_masterlevel_25,
			R.drawable.room_masterlevel_26, R.drawable.room_masterlevel_27, R.drawable.room_masterlevel_28,
			R.drawable.room_masterlevel_29, R.drawable.room_masterlevel_30 };

	/**
	 * The same layout for fan levels, 0 to 30.
	 */
	private static final int[] FAN_LEVELS = { R.drawable.room_user_level_0, R.drawable.room_user_level_1,
			R.drawable.room_user_level_2, R.drawable.room_user_level_3, R.drawable.room_user_level_4,
			R.drawable.room_user_level_5, R.drawable.room_user_level_6, R.drawable.room_user_level_7,
			R.drawable.room_user_level_8, R.drawable.room_user_level_9, R.drawable.room_user_level_10,
			R.drawable.room_user_level_11, R.drawable.room_user_level_12, R.drawable.room_user_level_13,
			R.drawable.room_user_level_14, R.drawable.room_user_level_15, R.drawable.room_user_level_16,
			R.drawable.room_user_level_17, R.drawable.room_user_level_18, R.drawable.room_user_level_19,
			R.drawable.room_user_level_20, R.drawable.room_user_level_21, R.drawable.room_user_level_22,
			R.drawable.room_user_level_23, R.drawable.room_user_level_24, R.drawable.room_user_level_25,
			R.drawable.room_user_level_26, R.drawable.room_user_level_27, R.drawable.room_user_level_28,
			R.drawable.room_user_level_29, R.drawable.room_user_level_30 };

	/** Levels outside 0..30 show the nearest end. */
	public static int getResByMasterlevel(int level) {
		// For example, 35 gives index min(35, 30) = 30, and -2 gives max(0, -2) = 0.
		return MASTER_LEVELS[Math.max(0, Math.min(level, MASTER_LEVELS.length - 1))];
	}

	/**
	 * Clamps the same way: level 31 shows the level 30 badge.
	 */
	public static int getResByFanlevel(int level) {
		return FAN_LEVELS[Math.max(0, Math.min(level, FAN_LEVELS.length - 1))];
	}

	/** VIP type 1 is the violet VIP, 2 the yellow one; -1 for no badge. */
	public static int getResByVipType(int vipType) {
		// Any type other than 1 or 2, including 0, returns -1, which the caller has to check
		// before loading a drawable.
		switch (vipType) {
		case 1:
			return R.drawable.mshow_room_chat_icon_vip_violet;
		case 2:
			return R.drawable.mshow_room_chat_icon_vip_yellow;
		default:
			return -1;
		}
	}
}
