/*
 * Fetches the room's init data over HTTP, opens a TCP socket to the chat node it names, starts a
 * daemon reader thread and sends the Enter packet; enter() then blocks until entry is answered.
 * Frames in both directions are a 4-byte big-endian length that counts itself, then 4 header
 * bytes, then UTF-8 JSON. The reader thread and the test thread share the copy-on-write received
 * list and the volatile closed flag, so tests can poll them while frames arrive.
 */
package com.zenlanor.testutil;

import com.zenlanor.meinvshow.MainConfig;
import com.zenlanor.meinvshow.chat.ChatTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A second client in a live room, speaking the chat socket directly: it opens the room with
 * init.action as the app does (signed in with a ppinf, or as a visitor), enters with the token and
 * keeps every message element and error it reads.
 */
public final class RoomClient {
	public final String uid;
	public final String nick;
	private final Socket socket;
	private final DataOutputStream out;
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	public volatile boolean closed;

	private RoomClient(String roomId, String ppinf) throws Exception {
		// Without ppinf the room is opened as a visitor; when given, it is encoded as a query
		// value.
		String url = MainConfig.BaseShowURL + "/m/init.action?roomId=" + roomId
				+ (ppinf == null ? "" : "&ppinf=" + URLEncoder.encode(ppinf, "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		JSONObject obj;
		try (InputStream in = http.getInputStream()) {
			// Only "obj" is used; an HTTP error status makes getInputStream throw, which enter()
			// turns into an AssertionError.
			obj = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("obj");
		}
		uid = obj.getJSONObject("userInfo").getString("userId");
		JSONObject me = obj.optJSONObject("user");
		// Visitors have no "user" object, so their nick is the uid minus its first character: uid
		// "x123" gives 游客123.
		nick = me != null ? me.getString("userName") : "游客" + uid.substring(1);
		JSONObject chat = obj.getJSONObject("chatInfo");
		// The port arrives as a string; a non-numeric value throws NumberFormatException out of
		// the constructor.
		socket = new Socket(chat.getString("chatNodeIp"), Integer.parseInt(chat.getString("chatNodePort")));
		out = new DataOutputStream(socket.getOutputStream());
		// The reader runs before Enter is sent so replies are collected as they arrive; as a
		// daemon it never keeps the test JVM from exiting.
		Thread reader = new Thread(this::read, "room-client");
		reader.setDaemon(true);
		reader.start();
		send(0, 0, new JSONObject().put("_method_", "Enter").put("rid", roomId)
				.put("token", obj.getJSONObject("liveInfo").getString("token")).toString());
	}

	/** Enters the room; ppinf null enters as a visitor. */
	public static RoomClient enter(String roomId, String ppinf) {
		try {
			RoomClient client = new RoomClient(roomId, ppinf);
			// A msgtype "9" message or any packet with a retcode ends the wait, so a refused entry
			// also returns here instead of timing out; callers read received to tell which.
			client.await("entered", m -> "9".equals(m.optString("msgtype")) || m.has("retcode"));
			return client;
		} catch (Exception e) {
			// Covers init, socket and send failures; a timeout from await is already an
			// AssertionError, not an Exception, and passes through as it is.
			throw new AssertionError("room client did not start", e);
		}
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				// The prefix counts its own 4 bytes: a prefix of 20 leaves 16 bytes, 4 of header
				// and 12 of JSON.
				byte[] frame = new byte[in.readInt() - 4];
				in.readFully(frame);
				JSONObject packet = new JSONObject(new String(frame, 4, frame.length - 4, StandardCharsets.UTF_8));
				JSONArray msg = packet.optJSONArray("msg");
				// A packet with a "msg" array is split into its elements; any other packet, such
				// as a retcode reply, is kept whole.
				if (msg == null) {
					received.add(packet);
				}
				for (int i = 0; msg != null && i < msg.length(); i++) {
					received.add(msg.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			// Any read or parse failure, including a closed socket or one malformed packet, ends
			// the reader for good; received keeps what came before.
			closed = true;
		}
	}

	public void send(int action, int msgType, String payload) throws Exception {
		byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
		// Sends from different threads are serialized on out so their frames never interleave.
		synchronized (out) {
			// Length = 4 (itself) + 4 (header) + payload, as read() expects: a 12-byte payload
			// goes out with 20.
			out.writeInt(bytes.length + 8);
			// Casting to byte keeps only the low 8 bits of action and msgType; the last two header
			// bytes are always zero.
			out.write(new byte[] { (byte) action, (byte) msgType, 0, 0 });
			out.write(bytes);
			out.flush();
		}
	}

	/** Public speech. */
	public void say(String text) throws Exception {
		send(0, 2, new JSONObject().put("_method_", "SendPubMsg").put("ct", ChatTools.escape(text)).toString());
	}

	/** Speech to someone: before the room (action 1) or privately (2). */
	public void sayTo(String toUid, String text, boolean privately) throws Exception {
		// toUid must parse as an integer since toMasterId is sent as a number; pub is 1 for speech
		// before the room, 0 for private.
		send(privately ? 2 : 1, 2, new JSONObject().put("_method_", "SendPrvMsg").put("ct", ChatTools.escape(text))
				.put("toMasterId", Integer.valueOf(toUid)).put("pub", privately ? 0 : 1).toString());
	}

	/** The first message read that matches, waiting (and running the main looper) for it. */
	public JSONObject await(String what, Predicate<JSONObject> match) {
		JSONObject[] found = new JSONObject[1];
		Wait.until(what, () -> {
			// Each round scans from the oldest message, so the earliest match wins, including ones
			// that arrived before await was called.
			for (JSONObject m : received) {
				if (match.test(m)) {
					found[0] = m;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	public boolean got(Predicate<JSONObject> match) {
		return received.stream().anyMatch(match);
	}

	public void close() {
		try {
			// Closing makes the reader's blocking read throw, which ends that thread and sets
			// closed.
			socket.close();
		} catch (Exception e) {
			// closed
		}
	}
}
