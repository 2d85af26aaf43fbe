/*
 * Runs a real MessageEngine against a loopback ServerSocket the test owns. It reads and writes
 * length-prefixed frames by hand to pin down the wire format. connect must run first in each
 * socket test, because it sets both the server and the engine that the After method closes.
 * Replies reach the test through the engine's callback on its reader thread. That is why the
 * collected lists are copy-on-write and every check after a write polls with Wait.
 */
package com.zenlanor.meinvshow.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlanor.meinvshow.bean.message.CorrectionMessage;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.testutil.Wait;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat socket's rules as MessageEngine keeps them, against a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class ChatProtocolTest {
	private final List<RoomMessage> messages = new CopyOnWriteArrayList<RoomMessage>();
	private final List<Integer> errors = new CopyOnWriteArrayList<Integer>();
	private ServerSocket server;
	private MessageEngine engine;

	@After
	public void close() throws Exception {
		// connect sets both fields together, so a set engine means the server exists. The escape
		// test never connects and skips this.
		if (engine != null) {
			engine.shutDownEngine();
			server.close();
		}
	}

	/** An engine connected to the test's server; the server's end of the connection. */
	private Socket connect() throws Exception {
		// Port 0 lets the system pick a free port. A backlog of one is enough for the single
		// engine connection.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		engine = new MessageEngine();
		engine.setMessageCallback(new MessageEngine.MessageCallback() {
			@Override
			public void onReceiveMessage(RoomMessage roomMessage) {
				messages.add(roomMessage);
			}

			@Override
			public void onReceiveError(int error, String msg) {
				errors.add(error);
			}
		});
		MessageEngine.MessageEngineParam param = new MessageEngine.MessageEngineParam();
		param.roomId = "3001";
		param.serverAddress = "127.0.0.1";
		param.serverPort = String.valueOf(server.getLocalPort());
		param.token = "t1";
		engine.setMessageEngineParam(param);
		// The parameters must be set before connectSocket, which dials the address and port given
		// here.
		engine.connectSocket();
		// Blocks until the engine has connected, then returns the server's end, which the tests
		// read and write.
		return server.accept();
	}

	/** A frame as the engine sends it: its header bytes after the length, then the payload. */
	private static byte[][] readFrame(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		int len = in.readInt();
		byte[] header = new byte[4];
		in.readFully(header);
		// The length field counts itself and the header, so the payload is len minus 8. A 20-byte
		// payload arrives with a length of 28.
		byte[] payload = new byte[len - 8];
		in.readFully(payload);
		return new byte[][] { header, payload };
	}

	private static void writeFrame(Socket s, String payload) throws Exception {
		byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		// Same layout in the other direction. A 7-byte payload is sent with a length of 15, then
		// the four header bytes, then the payload.
		out.writeInt(bytes.length + 8);
		out.write(new byte[] { 9, 9, 9, 9 });
		out.write(bytes);
		out.flush();
	}

	@Test
	public void framesBothWays() throws Exception {
		Socket s = connect();
		// The first frame after connecting is the engine's Enter request, and it carries the token
		// from the parameters.
		byte[][] enter = readFrame(s);
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, enter[0]);
		JSONObject json = new JSONObject(new String(enter[1], StandardCharsets.UTF_8));
		assertEquals("Enter", json.getString("_method_"));
		assertEquals("t1", json.getString("token"));

		engine.speakToSomeoneInPublic("a b", "100001", "nick", true);
		byte[][] speech = readFrame(s);
		assertArrayEquals(new byte[] { 2, 2, 0, 0 }, speech[0]);
		// The spoken text is escaped before it goes into the ct field, so the space becomes %20.
		assertEquals("a%20b", new JSONObject(new String(speech[1], StandardCharsets.UTF_8)).getString("ct"));

		// A reply with msgtype 11 is read as a CorrectionMessage, and its ct value becomes the
		// room's user count.
		writeFrame(s, "{\"retcode\":\"000000\",\"retmsg\":\"\",\"msg\":[{\"msgtype\":\"11\",\"action\":\"0\",\"ct\":\"7\"}]}");
		Wait.until("the count read", () -> !messages.isEmpty());
		assertEquals(7, ((CorrectionMessage) messages.get(0)).currentRoomUserCount);
	}

	@Test
	public void mapsTheServersErrorCodes() throws Exception {
		Socket s = connect();
		// Five replies are written but only four errors are expected, so one of these codes
		// produces no error callback. The order of the other four is checked exactly.
		for (String code : new String[] { "401007", "401011", "999999", "402005", "409004" }) {
			writeFrame(s, "{\"retcode\":\"" + code + "\",\"retmsg\":\"\"}");
		}
		Wait.until("four errors", () -> errors.size() == 4);
		assertEquals(List.of(MessageEngine.ERROR_AUTHORIZATIONFAILED, MessageEngine.ERROR_TOOMANYUSER,
				MessageEngine.ERROR_CHAT_CT_LENGTH_MAX_NEW, MessageEngine.ERROR_EXIST_ENTER), errors);
	}

	private static Set<Thread> readers() {
		// Reader threads are found by name, so threads left by other tests in the same JVM also
		// match.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> "ReceiveMsgThread".equals(t.getName())).collect(Collectors.toSet());
	}

	@Test
	public void stopsReadingWhenTheServerCloses() throws Exception {
		// Readers alive before connecting are remembered, so the loop waits only for this engine's
		// reader to end.
		Set<Thread> others = readers();
		Socket s = connect();
		readFrame(s);
		s.close();
		long end = System.currentTimeMillis() + 2000;
		// Polls every 20 ms until no reader outside the earlier set remains. The test fails if
		// that takes more than 2000 ms.
		while (!others.containsAll(readers())) {
			assertTrue("the reader still reading", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void escapesAsTheChatServerReads() {
		// Non-ASCII characters become %u plus four hex digits, and the space, percent sign and
		// brackets are percent-encoded. The characters +@*_-./ pass through unchanged.
		assertEquals("100%25%20%u4F60%5B%u5472%u7259%5D+@*_-./", ChatTools.escape("100% 你[呲牙]+@*_-./"));
		assertEquals("100% 你[呲牙]", ChatTools.unescape(ChatTools.escape("100% 你[呲牙]")));
		// Sequences that are not valid escapes are left as they are rather than rejected: a bare
		// %, %zz and the short %u12.
		assertEquals("50% off %zz %u12", ChatTools.unescape("50% off %zz %u12"));
	}
}
