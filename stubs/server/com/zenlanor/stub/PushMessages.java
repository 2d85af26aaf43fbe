package com.zenlanor.stub;

import com.zenlanor.meinvshow.MainConfig;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push service's message list (MainConfig.BasePushUrl, "/push/rest/push/listPush"),
 * not a copy of any real service: it holds the messages of data/push_messages.json and answers a
 * page of them, the newest first. The app posts {"curPage","pageSize","appId"} and, when it narrows
 * the list, "contentTypeEn" and "tags"; the reply is {"code","msg","page":{"content":[...],...}},
 * each message {"title","content","sendDate","keyValue":{...}}. Another app's id gets no messages.
 */
public final class PushMessages {
	private static final String PUSH = URI.create(MainConfig.BasePushUrl).getPath();
	private static final File DATA = new File("stubs/server/data/push_messages.json");

	private PushMessages() {
	}

	static void register(StubServer s) {
		s.on(PUSH + "/rest/push/listPush", call -> {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
			int appId = data.getInt("appId");
			List<JSONObject> messages = Store.objects(data.getJSONArray("messages"));
			JSONObject in = new JSONObject(call.body);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				if (in.optInt("appId") == appId && (!in.has("contentTypeEn")
						|| in.getString("contentTypeEn").equals(m.optString("contentTypeEn"))) && tagged(m, in.optJSONArray("tags"))) {
					found.add(m);
				}
			}
			Collections.sort(found, (a, b) -> b.optString("sendDate").compareTo(a.optString("sendDate")));
			int size = Math.max(1, in.optInt("pageSize", 10));
			int page = Math.max(1, in.optInt("curPage", 1));
			JSONArray content = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
				JSONObject m = found.get(i);
				JSONObject keyValue = new JSONObject(m.optJSONObject("keyValue") == null ? "{}" : m.getJSONObject("keyValue").toString());
				if (keyValue.has("URL")) {
					keyValue.put("URL", Store.url(keyValue.getString("URL")));
				}
				content.put(new JSONObject().put("title", m.getString("title")).put("content", m.getString("content"))
						.put("sendDate", m.getString("sendDate")).put("keyValue", keyValue));
			}
			JSONObject pageJson = new JSONObject().put("content", content).put("number", page).put("size", size)
					.put("totalElements", found.size()).put("totalPages", (found.size() + size - 1) / size);
			call.reply(new JSONObject().put("code", ShowApi.CODE_OK).put("msg", "").put("page", pageJson).toString());
		});
	}

	/** Without tags asked, every message; else a message carrying one of them. */
	private static boolean tagged(JSONObject m, JSONArray tags) {
		if (tags == null) {
			return true;
		}
		JSONArray own = m.optJSONArray("tags");
		for (int i = 0; own != null && i < own.length(); i++) {
			for (int j = 0; j < tags.length(); j++) {
				if (own.optString(i).equals(tags.optString(j))) {
					return true;
				}
			}
		}
		return false;
	}
}
