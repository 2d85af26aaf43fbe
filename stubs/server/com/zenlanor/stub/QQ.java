package com.zenlanor.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the QQ service that the QQ SDK stand-in (stubs/lib com.tencent.open.wpa.WPA) asks
 * under "/qq": a plain stand-in, not a copy of any real service. It tells whether a QQ number is
 * online: the numbers of data/qq.json are, every other number is not.
 */
final class QQ {
	private static final File DATA = new File("stubs/server/data/qq.json");

	private QQ() {
	}

	static void register(StubServer s) {
		Set<String> online = new HashSet<String>();
		try {
			JSONArray list = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8))
					.getJSONArray("online");
			for (int i = 0; i < list.length(); i++) {
				online.add(list.getString(i));
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data " + DATA + " not readable", e);
		}
		s.on("/qq/wpa/state", call -> call.reply(new JSONObject().put("online", online.contains(call.param("uin")) ? 1 : 0).toString()));
	}
}
