package com.zenlanor.stub;

import com.zenlanor.meinvshow.MainConfig;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push service's tag binding (MainConfig.BasePushUrl,
 * "/push/rest/collection/bindUserToken/xinge"), not a copy of any real service: it keeps the tags
 * of each device token and the user bound to it, so that a test can read what the app set.
 * The app posts {"token","userId","pushService","status":true|false,"tags":[...]}; status true
 * adds the tags, false removes them. Nothing is pushed to devices.
 */
public final class Push {
	private static final String PUSH = URI.create(MainConfig.BasePushUrl).getPath();
	private static final Map<String, Set<String>> tagsByDevice = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, String> userByDevice = new ConcurrentHashMap<String, String>();

	private Push() {
	}

	static void register(StubServer s) {
		s.on(PUSH + "/rest/collection/bindUserToken/xinge", call -> {
			JSONObject in = new JSONObject(call.body);
			String token = in.optString("token");
			Set<String> tags = tagsByDevice.computeIfAbsent(token, t -> new LinkedHashSet<String>());
			userByDevice.put(token, in.optString("userId"));
			JSONArray list = in.optJSONArray("tags");
			synchronized (tags) {
				for (int i = 0; list != null && i < list.length(); i++) {
					if (in.optBoolean("status")) {
						tags.add(list.getString(i));
					} else {
						tags.remove(list.getString(i));
					}
				}
				call.reply(ShowApi.ok(new JSONArray(tags)));
			}
		});
	}

	/** The tags the device with this token has now. */
	public static Set<String> tags(String token) {
		Set<String> tags = tagsByDevice.get(token);
		if (tags == null) {
			return Collections.emptySet();
		}
		synchronized (tags) {
			return new LinkedHashSet<String>(tags);
		}
	}

	/** The user last bound to the device ("" when nobody was logged in), or null. */
	public static String user(String token) {
		return userByDevice.get(token);
	}
}
