package com.zenlanor.stub;

import com.zenlanor.meinvshow.MainConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the live rooms' chat server, the socket that chat/MessageEngine speaks: a small
 * working replacement, not a copy of any real server. It listens on loopback at the stand-in
 * server's port + 1 (another free port if that is taken). Frames are [int length, counting all][action][msgType][0][0][payload] from
 * the app, [int length][4 bytes][payload] to it, payloads plain UTF-8 text. A client enters with
 * the token init.action handed out (ShowRoom); the server answers 9/9, echoes heartbeats, keeps
 * who is in each room, pages the audience, relays speech (unescaped) to the room, private speech
 * to the two people, and daily signs (84/85/86). Other stand-ins put messages into a room with
 * push() (gifts, notices) and find a member's user object with member().
 */
public final class Chat {
	/** Who a token admits: one user (or visitor, id "-n") in one room, as init.action saw them. */
	public static final class Member {
		public String roomId;
		public String uid;
		public String nick;
		public String masterNo = "";
		public String icon = "";
		public int fanLevel;
		public int masterLevel;
		public int roomRole;
		public int userType;
		public int vipType;

		boolean visitor() {
			return uid.startsWith("-");
		}

		/** The user object of the chat messages (the app's bean.User). */
		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("masterId", uid).put("masterNick", nick).put("masterNo", masterNo)
					.put("icon", icon).put("fanLevel", fanLevel).put("masterLevel", masterLevel).put("roomRole", roomRole)
					.put("userType", userType).put("vipType", vipType);
		}
	}

	private static final class Conn {
		final Socket socket;
		final DataOutputStream out;
		Member member;
		long lastSpeech;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		void send(String payload) {
			byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
			try {
				synchronized (out) {
					out.writeInt(bytes.length + 8);
					out.writeInt(0);
					out.write(bytes);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private static final class Room {
		final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
		final Map<String, Long> kickedUntil = new ConcurrentHashMap<String, Long>();
		String signDay = "";
		final Set<String> signed = new LinkedHashSet<String>();
	}

	private static final Map<String, Member> tokens = new ConcurrentHashMap<String, Member>();
	private static final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
	private static ServerSocket server;

	private Chat() {
	}

	/** Starts listening (once) at the stand-in server's port + 1. */
	static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			try {
				server = new ServerSocket(URI.create(MainConfig.SERVER).getPort() + 1, 50, InetAddress.getByName(host()));
			} catch (BindException e) {
				// taken by another program: any free port does, init.action hands it out
				server = new ServerSocket(0, 50, InetAddress.getByName(host()));
			}
		} catch (IOException e) {
			throw new IllegalStateException("chat stand-in did not start", e);
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Conn conn = new Conn(server.accept());
					Thread t = new Thread(() -> serve(conn), "chat-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "chat-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public static String host() {
		return URI.create(MainConfig.SERVER).getHost();
	}

	/** The port listened on: the stand-in server's port + 1, or a free one when that is taken. */
	public static int port() {
		return server.getLocalPort();
	}

	/** A token that lets this member enter its room. */
	static String admit(Member member) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, member);
		return token;
	}

	private static Room room(String roomId) {
		return rooms.computeIfAbsent(roomId, k -> new Room());
	}

	/** Relays a message (an element of "msg", with action and msgtype) to everyone in the room. */
	public static void push(String roomId, JSONObject message) throws JSONException {
		if ("1".equals(message.optString("msgtype")) && "3".equals(message.optString("action"))) {
			ShowRoom.gift(roomId, new JSONObject(unescape(message.optString("ct"))));
		}
		send(room(roomId).conns, message);
	}

	/** The user object of someone in the room, or null when they are not in it. */
	public static JSONObject member(String roomId, String uid) throws JSONException {
		Conn conn = find(room(roomId), uid);
		return conn == null ? null : conn.member.toJson();
	}

	/** The people in the room, in the order they came (uids). */
	public static List<String> members(String roomId) {
		List<String> uids = new ArrayList<String>();
		for (Conn conn : room(roomId).conns) {
			uids.add(conn.member.uid);
		}
		return uids;
	}

	/**
	 * Puts the target out of the room: everyone there reads the kick (4/0), the target's
	 * connection closes, and it may not enter again for the given time.
	 */
	static void kick(String roomId, Member operator, JSONObject target, long millis) throws JSONException {
		Room room = room(roomId);
		String targetId = target.getString("masterId");
		room.kickedUntil.put(targetId, System.currentTimeMillis() + millis);
		JSONObject msg = message("4", "0", "").put("masterId", operator.uid).put("masterNick", operator.nick)
				.put("toMasterId", targetId).put("toMasterNick", target.optString("masterNick"))
				.put("userInfo", operator.toJson()).put("toUserInfo", target);
		send(room.conns, msg);
		Conn conn;
		while ((conn = find(room, targetId)) != null) {
			leave(room, conn);
			conn.close();
		}
	}

	/** How many signed in the room today. */
	static int signCount(String roomId) {
		Room room = room(roomId);
		synchronized (room) {
			return today().equals(room.signDay) ? room.signed.size() : 0;
		}
	}

	static boolean signed(String roomId, String uid) {
		Room room = room(roomId);
		synchronized (room) {
			return today().equals(room.signDay) && room.signed.contains(uid);
		}
	}

	private static void serve(Conn conn) {
		try {
			DataInputStream in = new DataInputStream(conn.socket.getInputStream());
			while (true) {
				int len = in.readInt();
				if (len < 8) {
					break;
				}
				int action = in.readUnsignedByte();
				int msgType = in.readUnsignedByte();
				in.readUnsignedShort();
				byte[] payload = new byte[len - 8];
				in.readFully(payload);
				handle(conn, action, msgType, new String(payload, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			if (conn.member != null) {
				leave(room(conn.member.roomId), conn);
			}
			conn.close();
		}
	}

	private static void handle(Conn conn, int action, int msgType, String payload) throws JSONException {
		if (action == 3) {
			conn.send(payload);
			return;
		}
		JSONObject p = new JSONObject(payload);
		if (conn.member == null) {
			if (msgType == 0) {
				enter(conn, p);
			}
			return;
		}
		Room room = room(conn.member.roomId);
		if (msgType == 6) {
			audience(conn, room, Math.max(1, p.optInt("pno", 1)), Math.max(1, p.optInt("rpp", 20)));
		} else if (msgType == 2) {
			speak(conn, room, action, p);
		} else if (msgType == 8) {
			sign(conn, room);
		}
	}

	private static void enter(Conn conn, JSONObject p) throws JSONException {
		Member m = tokens.get(p.optString("token"));
		if (m == null) {
			conn.send(error("401002", "无效的用户标识"));
			conn.close();
			return;
		}
		if (!m.roomId.equals(p.optString("rid"))) {
			conn.send(error("401005", "无效的房间"));
			conn.close();
			return;
		}
		Room room = room(m.roomId);
		Long until = room.kickedUntil.get(m.uid);
		if (until != null && until > System.currentTimeMillis()) {
			conn.send(error("401007", "被踢出房间后，短时间内无法进入房间"));
			conn.close();
			return;
		}
		Conn old = m.visitor() ? null : find(room, m.uid);
		if (old != null) {
			old.send(error("409004", "账号已在别处进入本房间"));
			leave(room, old);
			old.close();
		}
		conn.member = m;
		room.conns.add(conn);
		conn.send(ok(new JSONArray().put(new JSONObject().put("msgtype", "9").put("action", "9"))));
		send(room.conns, message("0", "0", "").put("ct", m.toJson()).put("masterId", m.uid).put("masterNick", m.nick));
		send(room.conns, message("11", "0", String.valueOf(room.conns.size())));
	}

	private static void leave(Room room, Conn conn) {
		if (room.conns.remove(conn)) {
			try {
				send(room.conns, message("0", "1", "").put("ct", conn.member.toJson()).put("masterId", conn.member.uid)
						.put("masterNick", conn.member.nick));
				send(room.conns, message("11", "0", String.valueOf(room.conns.size())));
			} catch (JSONException e) {
				// not sent
			}
		}
	}

	private static void audience(Conn conn, Room room, int pno, int rpp) throws JSONException {
		List<Conn> all = new ArrayList<Conn>(room.conns);
		JSONArray ulist = new JSONArray();
		for (int i = (pno - 1) * rpp; i < all.size() && i < pno * rpp; i++) {
			ulist.put(all.get(i).member.toJson());
		}
		JSONArray ct = new JSONArray().put(new JSONObject().put("ucount", all.size())
				.put("nextflag", all.size() > pno * rpp ? 1 : 0).put("pno", pno)).put(new JSONObject().put("ulist", ulist));
		conn.send(ok(new JSONArray().put(message("6", "0", "").put("ct", ct))));
	}

	/** Action 0 to the room, 1 to someone before the room, 2 privately to them. */
	private static void speak(Conn conn, Room room, int action, JSONObject p) throws JSONException {
		Member m = conn.member;
		String text = unescape(p.optString("ct"));
		if (text.trim().isEmpty()) {
			conn.send(error("402004", "发言内容为空"));
			return;
		}
		if (m.visitor() && text.length() > 10) {
			conn.send(error("402005", "游客发言不能超过10个字"));
			return;
		}
		long now = System.currentTimeMillis();
		if (m.visitor() && now - conn.lastSpeech < 30000) {
			conn.send(error("402003", "游客发言间隔是30秒"));
			return;
		}
		conn.lastSpeech = now;
		JSONObject msg = message("2", String.valueOf(action == 2 ? 2 : action == 1 ? 1 : 0), text)
				.put("_method", action == 0 ? "SendPubMsg" : "SendPrvMsg").put("masterId", m.uid).put("masterNick", m.nick)
				.put("masterNo", m.masterNo).put("userType", m.userType).put("userInfo", m.toJson());
		if (action == 0) {
			send(room.conns, msg);
			return;
		}
		Conn to = find(room, p.optString("toMasterId"));
		if (to == null) {
			conn.send(error("402009", "聊天对象不在房间"));
			return;
		}
		msg.put("toMasterId", to.member.uid).put("toMasterNick", to.member.nick).put("toMasterNo", to.member.masterNo)
				.put("toUserType", to.member.userType).put("toUserInfo", to.member.toJson());
		if (action == 1) {
			send(room.conns, msg);
		} else {
			String payload = ok(new JSONArray().put(msg));
			conn.send(payload);
			if (to != conn) {
				to.send(payload);
			}
		}
	}

	/**
	 * A signed-in user's first sign in the room today: the status to them, the room's new count
	 * and the prize (coins added to the user) to the room. A later one only repeats the status.
	 */
	private static void sign(Conn conn, Room room) throws JSONException {
		Member m = conn.member;
		if (m.visitor()) {
			return;
		}
		int rank;
		synchronized (room) {
			if (!today().equals(room.signDay)) {
				room.signDay = today();
				room.signed.clear();
			}
			rank = room.signed.add(m.uid) ? room.signed.size() : 0;
		}
		conn.send(ok(new JSONArray().put(message("1", "85", escape(new JSONObject().put("uid", m.uid).put("status", true).toString())))));
		if (rank > 0) {
			int coin = ShowRoom.signCoin();
			Store.User user = Store.get().user(m.uid);
			synchronized (user) {
				user.jinbi += coin;
			}
			send(room.conns, message("1", "84", escape(new JSONObject().put("usercount", String.valueOf(rank)).toString())));
			send(room.conns, message("1", "86",
					escape(new JSONObject().put("name", m.nick).put("coin", coin).put("rank", rank).toString())));
		}
	}

	private static Conn find(Room room, String uid) {
		for (Conn conn : room.conns) {
			if (conn.member.uid.equals(uid)) {
				return conn;
			}
		}
		return null;
	}

	private static void send(List<Conn> conns, JSONObject message) throws JSONException {
		String payload = ok(new JSONArray().put(message));
		for (Conn conn : conns) {
			conn.send(payload);
		}
	}

	/** A message element: msgtype, action, ct and the time. */
	static JSONObject message(String msgtype, String action, String ct) throws JSONException {
		return new JSONObject().put("msgtype", msgtype).put("action", action).put("ct", ct)
				.put("timestamp", new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	private static String ok(JSONArray msg) throws JSONException {
		return new JSONObject().put("retcode", "000000").put("retmsg", "").put("msg", msg).toString();
	}

	private static String error(String code, String msg) throws JSONException {
		return new JSONObject().put("retcode", code).put("retmsg", msg).toString();
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*_+-./";

	/** JavaScript's escape(): how the chat sends the text of its JSON messages. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (UNRESERVED.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	/** JavaScript's unescape(). */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			try {
				if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				}
				if (c == '%' && i + 2 < s.length()) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				}
			} catch (NumberFormatException e) {
				// a plain '%'
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
