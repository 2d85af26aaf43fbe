package com.zenlanor.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signed-in sessions of the stand-in: the passport stand-in hands out the ppinf token, the show
 * API stand-in finds the user by it.
 */
public final class Sessions {
	private static final Map<String, String> uidByPpinf = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> nameByUid = new ConcurrentHashMap<String, String>();

	private Sessions() {
	}

	public static void put(String ppinf, String uid, String username) {
		uidByPpinf.put(ppinf, uid);
		nameByUid.put(uid, username);
	}

	/** The uid signed in with this ppinf, or null. */
	public static String uid(String ppinf) {
		return ppinf == null ? null : uidByPpinf.get(ppinf);
	}

	public static String username(String uid) {
		return uid == null ? null : nameByUid.get(uid);
	}

	public static void remove(String ppinf) {
		uidByPpinf.remove(ppinf);
	}
}
