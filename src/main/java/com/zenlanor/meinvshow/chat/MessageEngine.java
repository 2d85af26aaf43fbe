/*
 * Keeps one TCP chat connection to a room server: it sends length-prefixed frames that enter the
 * room, chat and send heartbeats, and it reads frames back on a background thread. Outgoing frames
 * go through a single-thread executor, incoming frames are parsed on ReceiveMsgThread, and results
 * and errors reach MessageCallback through mMessageEngineHandler on that handler's thread. Callers
 * must set MessageEngineParam before connectSocket, which sends the enter request once connected.
 * Heartbeats start only after the server sends msgtype 9 with action 9. Unanswered heartbeats or a
 * failed connect lead to a reconnect through the handler.
 */
package com.zenlanor.meinvshow.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.bean.message.RoomMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息发送和接收引擎
 */
public class MessageEngine
{
	public static final int connect_fail_for_get_liveroom_info = 11;// 获取房间信息失败
	public static final int connect_fail_for_get_liveroom_info_wrong_parameter = 12;// 获取房间信息参数错误

	/**
	 * Error codes passed to MessageCallback.onReceiveError. onReceiveData maps server retcode
	 * strings onto them, and a failed connect reports ERROR_ERROR.
	 */
	public static final int DECODE_ERROR = 102;
	public static final int ERROR_ERROR = 101;
	public static final int ERROR_AUTHORIZATIONFAILED = 106;
	public static final int ERROR_BAN_ALL = 120;
	public static final int ERROR_BAN_URL = 122;
	public static final int ERROR_BAN_YOUKE = 121;
	public static final int ERROR_CANNOT_PUB_CHAT = 125;
	public static final int ERROR_CHATROOMNOTONSERVER = 108;
	public static final int ERROR_CHAT_ANY_USER_CANNOT = 126;
	public static final int ERROR_CHAT_CT_EMPTY = 111;
	public static final int ERROR_CHAT_CT_LENGTH_MAX = 114;
	public static final int ERROR_CHAT_CT_LENGTH_MAX_NEW = 112;
	public static final int ERROR_CHAT_RECIEVER_NULL = 115;
	public static final int ERROR_CHAT_TOUID_EMPTY = 113;
	public static final int ERROR_EXIST_ENTER = 123;
	public static final int ERROR_FORBIDDEN_VISITOR_SPEAK = 119;
	public static final int ERROR_INVALIDARG = 103;// 服务器的请求参数无效
	public static final int ERROR_INVALIDCHATROOM = 105;
	public static final int ERROR_KICKED = 124;
	public static final int ERROR_NOTLOGON = 104;// 没有有效的用户标识
	public static final int ERROR_PRIVATE_CHAT_USER_CHECK = 116;
	public static final int ERROR_REFUES_CHAT = 109;
	public static final int ERROR_REVEIVER_CANNOT_PRIVATECHAT = 117;

	public static final int ERROR_TOOMANYUSER = 107;// 人数过多
	public static final int ERROR_YONGHU_PINLV_CHAT = 118;
	public static final int ERROR_YOUKE_PINLV_CHAT = 110;

	private final static String TAG = "ShowRoomActivity";

	/**
	 * Milliseconds. Used both as the heartbeat period and as the delay before retrying a failed
	 * connect.
	 */
	private static final int HEART_INTERVAL = 30000;
	/**
	 * Handler message codes. Each is processed on the thread whose Looper the handler below was
	 * bound to.
	 */
	private static final int MSG_HEART_START = 8;
	// 发送、接收消息
	private static final int MSG_RECEIVE_ERROR = 5;
	private static final int MSG_RECEIVE_MSG = 3;
	private static final int MSG_RECONNECT = 6;

	private static boolean DEBUG = true;

	private DataOutputStream mDataOutputStream;
	private MessageCallback mMessageCallback;
	private MessageEngineParam mMessageEngineParam;
	// 接收消息线程
	private ReceiveMsgThread mReceiveMsgThread;
	// 服务器连接
	private Socket mSocket;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this engine, so
	 * callback calls and reconnects run there, not on the socket threads.
	 */
	private Handler mMessageEngineHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 接收消息
				case MSG_RECEIVE_MSG:
					RoomMessage message = (RoomMessage) msg.obj;
					if (mMessageCallback != null &&  message != null)
						mMessageCallback.onReceiveMessage(message);
					break;
				case MSG_RECEIVE_ERROR:
					if (mMessageCallback != null)
						mMessageCallback.onReceiveError(msg.arg1, msg.obj.toString());
					break;
				case MSG_RECONNECT:
					try
					{
						connectSocket();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case MSG_HEART_START:
					startHeart();
					// Reposting itself makes a loop of one heartbeat every HEART_INTERVAL.
					// stopHeart or disConnect breaks it by removing the pending message.
					mMessageEngineHandler.sendEmptyMessageDelayed(MSG_HEART_START, HEART_INTERVAL);
					break;
			}
		}
	};

	/**
	 * Tokens of heartbeats sent but not yet echoed back. sendHeartMsg adds them and the receive
	 * thread removes matching echoes. Its size is how many heartbeats are still unanswered.
	 */
	private HashSet<String> mHeartPacks = new HashSet<String>();
	// Frames are written by one background thread, in the order sent: Android refuses socket
	// writes on the main thread, where chat and heartbeats are sent from.
	private ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();

	/**
	 * 连接服务器, 先断开已有连接再重新连接
	 * 
	 * @throws Exception
	 */
	public void connectSocket() throws Exception
	{
		// Connecting needs the server address, port, room id and token from setMessageEngineParam.
		if (mMessageEngineParam == null)
			throw new Exception("illega parametars");

		// 断开连接
		disConnect();

		// 连接服务器
		new Thread() {
			public void run()
			{
				try
				{
					log("create socket");

					// This runs on its own thread because Android does not allow socket I/O on the
					// main thread. A failure here is reported through the callback and another
					// connect is scheduled one heartbeat interval later.
					mSocket = new Socket(mMessageEngineParam.serverAddress, Integer.parseInt(mMessageEngineParam.serverPort));
					// The output stream must exist before sendMsgEnterRoom below, since sendData
					// drops frames while it is null. The receive thread starts first, so the enter
					// reply is read.
					mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
					mReceiveMsgThread = new ReceiveMsgThread(new DataInputStream(mSocket.getInputStream()));
					// 接收消息
					mReceiveMsgThread.startReceiveMsg();
					// 发送登录消息
					sendMsgEnterRoom();
				}
				catch (Exception e)
				{
					log("create socket" + "  " + e.toString());
					e.printStackTrace();
					// After shutDownEngine the executor is shut down, so a failed connect no
					// longer reports an error or schedules a retry.
					if (!mSendExecutor.isShutdown())
					{
						Message msg = Message.obtain();
						msg.what = MSG_RECEIVE_ERROR;
						msg.arg1 = ERROR_ERROR;
						msg.obj = e.toString();
						mMessageEngineHandler.sendMessage(msg);
						mMessageEngineHandler.sendEmptyMessageDelayed(MSG_RECONNECT, HEART_INTERVAL);
					}
				}
			};
		}.start();
	}

	/** 开始发送心跳 */
	private void startHeart()
	{
		// A new generator seeded with the current time is made for each heartbeat.
		Random random = new Random(System.currentTimeMillis());
		sendHeartMsg(random);
	}

	/** 停止发送心跳 */
	private void stopHeart()
	{
		// Clearing the tokens means a new connection starts with zero unanswered heartbeats and
		// does not reconnect right away.
		mHeartPacks.clear();
		mMessageEngineHandler.removeMessages(MSG_HEART_START);
	}

	/**
	 * 接收到服务器数据
	 * 
	 * @param jsonObject
	 */
	private void onReceiveData(JSONObject jsonObject)
	{
		int errorCode = 0;
		try
		{
			// getString throws JSONException when a key is missing. That drops the whole packet,
			// and nothing is reported.
			String retcode = jsonObject.getString("retcode");
			String retmsg = jsonObject.getString("retmsg");
			// Only "000000" carries messages. Any retcode not listed below leaves errorCode at 0,
			// so it is ignored without a callback.
			if (retcode.equals("000000"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				int len = jsonArray.length();
				// A JSONException on one element aborts the rest of the array, and messages before
				// it have already been dispatched.
				for (int i = 0; i < len; i++)
				{
					JSONObject jo = jsonArray.getJSONObject(i);
					String action = jo.getString("action");
					String msgtype = jo.getString("msgtype");
					log("msgType:  " + msgtype + "  action:  " + action);

					// This pair triggers the first audience page request (page 1, 20 per page) and
					// starts the heartbeat loop at once. It is not forwarded as a RoomMessage.
					if ("9".equals(msgtype) && "9".equals(action))
					{
						requestAudienceList(1, 20);
						mMessageEngineHandler.sendEmptyMessageDelayed(MSG_HEART_START, 0);
					}
					else
					{
						RoomMessage message = RoomMessage.createMessage(jo);
						// 分发消息
						dispatchMessage(message);
					}
				}
			}
			else if (retcode.equals("000001"))
			{
				errorCode = ERROR_ERROR;
			}
			else if (retcode.equals("000002"))
			{
				errorCode = DECODE_ERROR;
			}
			else if (retcode.equals("401001"))
			{
				errorCode = ERROR_INVALIDARG;
			}
			else if (retcode.equals("401002"))
			{
				errorCode = ERROR_NOTLOGON;
			}
			else if (retcode.equals("401005"))
			{
				errorCode = ERROR_INVALIDCHATROOM;
			}
			else if (retcode.equals("401007"))
			{
				errorCode = ERROR_AUTHORIZATIONFAILED;
			}
			else if (retcode.equals("401011"))
			{
				errorCode = ERROR_TOOMANYUSER;
			}
			else if (retcode.equals("401014"))
			{
				errorCode = ERROR_CHATROOMNOTONSERVER;
			}
			else if (retcode.equals("402001"))
			{
				errorCode = ERROR_REFUES_CHAT;
			}
			else if (retcode.equals("402003"))
			{
				errorCode = ERROR_YOUKE_PINLV_CHAT;
			}
			else if (retcode.equals("402004"))
			{
				errorCode = ERROR_CHAT_CT_EMPTY;
			}
			else if (retcode.equals("402005"))
			{
				errorCode = ERROR_CHAT_CT_LENGTH_MAX_NEW;
			}
			else if (retcode.equals("402007"))
			{
				errorCode = ERROR_CHAT_TOUID_EMPTY;
			}
			else if (retcode.equals("402008"))
			{
				errorCode = ERROR_CHAT_CT_LENGTH_MAX;
			}
			else if (retcode.equals("402009"))
			{
				errorCode = ERROR_CHAT_RECIEVER_NULL;
			}
			else if (retcode.equals("402010"))
			{
				errorCode = ERROR_PRIVATE_CHAT_USER_CHECK;
			}
			else if (retcode.equals("402012"))
			{
				errorCode = ERROR_REVEIVER_CANNOT_PRIVATECHAT;
			}
			else if (retcode.equals("402013"))
			{
				errorCode = ERROR_YONGHU_PINLV_CHAT;
			}
			else if (retcode.equals("402014"))
			{
				errorCode = ERROR_FORBIDDEN_VISITOR_SPEAK;
			}
			else if (retcode.equals("402015"))
			{
				errorCode = ERROR_BAN_ALL;
			}
			else if (retcode.equals("402016"))
			{
				errorCode = ERROR_BAN_YOUKE;
			}
			else if (retcode.equals("402017"))
			{
				errorCode = ERROR_BAN_URL;
			}
			else if (retcode.equals("409004"))
			{
				errorCode = ERROR_EXIST_ENTER;
			}
			else if (retcode.equals("409005"))
			{
				errorCode = ERROR_KICKED;
			}
			else if (retcode.equals("402011"))
			{
				errorCode = ERROR_CANNOT_PUB_CHAT;
			}
			else if (retcode.equals("402006"))
			{
				errorCode = ERROR_CHAT_ANY_USER_CANNOT;
			}

			// Reports the server's retmsg text together with the mapped code, for example "401011"
			// becomes ERROR_TOOMANYUSER.
			if (errorCode != 0)
			{
				Message msg = Message.obtain();
				msg.what = MSG_RECEIVE_ERROR;
				msg.arg1 = errorCode;
				msg.obj = retmsg;
				mMessageEngineHandler.sendMessage(msg);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 断开连接,关闭接收线程并清除待处理消息
	 */
	private void disConnect()
	{
		// Ends the heartbeat first so no heartbeat is sent while the socket is closing.
		stopHeart();

		if (mReceiveMsgThread != null)
		{
			mReceiveMsgThread.stopReceiveMsg();
			mReceiveMsgThread = null;
		}
		try
		{
			if (mSocket != null)
			{
				mSocket.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			mSocket = null;
		}
		// A null token removes every pending message, including heartbeats, a scheduled reconnect
		// and received messages not yet delivered.
		mMessageEngineHandler.removeCallbacksAndMessages(null);
	}

	public void shutDownEngine()
	{ // 断开连接,释放所有资源
		disConnect();
		// Queued frames may still be written. New reconnect scheduling after a failed connect
		// stops, because the connect thread checks isShutdown.
		mSendExecutor.shutdown();
	}

	// 发送消息
	public void sendMsgEnterRoom()
	{
		log("sendMsgEnterRoom");
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("_method_", "Enter");
			jsonObject.put("type", "0");
			jsonObject.put("majorType", "0");
			// mMessageEngineParam must be set, otherwise this throws NullPointerException, which
			// the JSONException catch does not handle.
			jsonObject.put("rid", mMessageEngineParam.roomId);
			jsonObject.put("token", mMessageEngineParam.token);
			jsonObject.put("md5", "hehe");

			SendMsg sendMsg = new SendMsg();
			sendMsg.action = 0;
			sendMsg.msgType = 0;
			sendMsg.jsonContent = jsonObject.toString();
			sendData(sendMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** 观众列表请求 */
	public void requestAudienceList(int pageNo, int pageSize)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// Page number and size are sent as strings. The frame header is action 0, msgType 6.
			jsonObject.put("pno", String.valueOf(pageNo));
			jsonObject.put("rpp", String.valueOf(pageSize));
			SendMsg sendMsg = new SendMsg();
			sendMsg.action = 0;
			sendMsg.msgType = 6;
			sendMsg.jsonContent = jsonObject.toString();
			sendData(sendMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	// {"uid":"", #请求者uid
	// "mid":"", #被签约用户mid
	// "rid":"", #房间号
	// "ip":"" #请求者ip}
	public void onSign(String uid, String mid, String rid, String ip)
	{
		// Sends the four given strings in a frame with action 0, msgType 8.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("uid", uid);
			jsonObject.put("mid", mid);
			jsonObject.put("rid", rid);
			jsonObject.put("ip", ip);
			SendMsg sendMsg = new SendMsg();
			sendMsg.action = 0;
			sendMsg.msgType = 8;
			sendMsg.jsonContent = jsonObject.toString();
			sendData(sendMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// ////////////////////////////////////////////操作
	public void speakInPublicMsg(String content)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("_method_", "SendPubMsg");
			// Content goes through ChatTools.escape before sending. The frame header is action 0,
			// msgType 2.
			jsonObject.put("ct", ChatTools.escape(content));
			jsonObject.put("checksum", "");

			SendMsg sendMsg = new SendMsg();
			sendMsg.action = 0;
			sendMsg.msgType = 2;
			sendMsg.jsonContent = jsonObject.toString();
			sendData(sendMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	public void speakToSomeoneInPublic(String content, String uid, String nick, boolean isPrivate)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("_method_", "SendPrvMsg");
			jsonObject.put("ct", ChatTools.escape(content));
			// uid must be a decimal integer string. Otherwise NumberFormatException reaches the
			// caller, since only JSONException is caught.
			jsonObject.put("toMasterId", Integer.valueOf(uid));
			jsonObject.put("toMasterNick", nick);
			jsonObject.put("checksum", "");
			// The same flag sets both fields. A private message gives pub 0 and action 2, and a
			// public one gives pub 1 and action 1.
			jsonObject.put("pub", isPrivate ? 0 : 1);

			SendMsg sendMsg = new SendMsg();
			sendMsg.action = isPrivate ? 2 : 1;
			sendMsg.msgType = 2;
			sendMsg.jsonContent = jsonObject.toString();
			sendData(sendMsg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 发送Heart 命令
	 * 
	 * @param random
	 */
	public void sendHeartMsg(Random random)
	{
		// Each heartbeat first checks how many earlier tokens were never echoed. With two or more,
		// for example after two 30-second periods with no reply, it asks the handler to reconnect.
		int size = mHeartPacks.size();

		if (size < 2)
			log("heart ok," + size);
		else
		{
			log("heart bad," + size);

			// 连接断开
			mMessageEngineHandler.sendEmptyMessage(MSG_RECONNECT);
		}

		// 先生成心跳数据包,并记录
		String heartPacks = String.valueOf(random.nextLong());
		// The token is the first ten decimal digits of the random long's absolute value. Its plain
		// text is the whole frame body.
		heartPacks = String.valueOf(Math.abs(Long.valueOf(heartPacks))).substring(0, 10);

		// The token is recorded before sending, so an echo that arrives quickly still finds it.
		mHeartPacks.add(heartPacks);

		log("##########send heart data#########  :" + heartPacks);

		SendMsg sendMsg = new SendMsg();
		sendMsg.action = 3;
		sendMsg.msgType = 0;
		sendMsg.jsonContent = heartPacks;
		sendData(sendMsg);
	}

	/*
	 * 发送数据
	 */
	public void sendData(SendMsg sendMsg)
	{
		log("send data: action " + sendMsg.action + " msgType " + sendMsg.msgType);
		if (mDataOutputStream != null)
		{
			// Uses the platform default charset. The frame is an 8-byte header followed by this
			// content.
			byte[] content = sendMsg.jsonContent.getBytes();
			byte[] send = new byte[content.length + 8];
			System.arraycopy(content, 0, send, 8, content.length);
			// Header layout: bytes 0-3 give the total frame length, byte 4 is action, byte 5 is
			// msgType, and bytes 6-7 are zero. For example, a 3-byte body gives an 11-byte frame
			// whose length field encodes 11.
			send[4] = (byte) sendMsg.action;
			send[5] = (byte) sendMsg.msgType;
			send[6] = 0;
			send[7] = 0;
			byte[] len = ChatTools.intToByteArray4(send.length);
			System.arraycopy(len, 0, send, 0, len.length);
			// Writing happens off the caller's thread. A write failure is only logged, and nothing
			// reaches the callback.
			mSendExecutor.execute(new Runnable() { public void run() {
			try
			{
				mDataOutputStream.write(send);
				mDataOutputStream.flush();
			}
			catch (IOException e)
			{
				log("sendData" + "  " + e.toString());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				log("sendData" + "  " + e.toString());
				e.printStackTrace();
			}
			}});
		}
	}

	private void dispatchMessage(RoomMessage roomMessage)
	{
		// Hands the message to the handler's thread so onReceiveMessage does not run on the
		// receive thread.
		Message msg = mMessageEngineHandler.obtainMessage(MSG_RECEIVE_MSG);
		msg.obj = roomMessage;
		mMessageEngineHandler.sendMessage(msg);
	}

	public void setMessageCallback(MessageCallback callback)
	{
		this.mMessageCallback = callback;
	}

	public void setMessageEngineParam(MessageEngineParam messageEngineParam)
	{
		this.mMessageEngineParam = messageEngineParam;
	}

	private void log(String msg)
	{
		if (DEBUG)
			Log.i(TAG, msg);
	}

	/**
	 * 房间中观众列表对话框点击回调
	 */
	public interface AudienceUserClickCallbackListener
	{
		/**
		 * 公聊
		 */
		public void onPublicChat(User user);

		/**
		 * 私聊
		 */
		public void onPrivateChat(User user);

		/**
		 * 踢出
		 */
		public void onKick(User user);

		public boolean onSelf(User user);

		public boolean onCanKick(User user);
	}

	/**
	 * 消息接收回调
	 */
	public interface MessageCallback
	{
		/*
		 * 接收到聊天消息
		 */
		public void onReceiveMessage(RoomMessage roomMessage);

		/*
		 * 接收到错误
		 */
		public void onReceiveError(int error, String msg);
	}

	/**
	 * 消息发送引擎初始化参数
	 */
	public static class MessageEngineParam
	{
		/**
		 * serverPort is parsed with Integer.parseInt, so it must hold a decimal number or the
		 * connect fails and is retried.
		 */
		public String roomId;
		public String serverAddress;
		public String serverPort;
		public String token;
	}

	/*
	 * 接收消息线程
	 */
	private class ReceiveMsgThread extends Thread
	{
		private DataInputStream dataInputStream;
		/**
		 * Volatile, because stopReceiveMsg writes it from another thread and the read loop must
		 * see the change.
		 */
		private volatile boolean mIsWaittingForMessage = false;

		public ReceiveMsgThread(DataInputStream dataInputStream)
		{
			this.dataInputStream = dataInputStream;
			this.setName("ReceiveMsgThread");
		}

		@Override
		public void run()
		{
			byte[] data = null;

			while (mIsWaittingForMessage)
			{
				log("ReceiveMsgThread waiting for msg    ");
				if (dataInputStream != null)
				{
					try
					{
						// readInt reads four bytes as a big-endian int. It blocks until a frame
						// starts, and throws EOFException if the stream ends first.
						int len = dataInputStream.readInt();// 收会到数据不完整
															// 收到包头之后，解析包长度，创建byte[]，指定长度接收数据
						int available = dataInputStream.available();
						log("deal data ~~~~~~~~~~~~~~~~~~~~~~~   " + len + "~~~~~~~~~~~~~~~~   " + available);
						// 包长度包含4字节长度和4字节包头
						if (len < 8)
							throw new IOException("invalid packet length: " + len);
						int tmpLen = 0;

						// The length counts its own 4 bytes. What remains is the 4-byte header
						// plus the body, for example len 20 leaves 16 bytes to read.
						int destLen = len - 4;
						boolean isV = true;
						// Reads in pieces of at most 8192 bytes until exactly destLen bytes have
						// been collected, however the stream splits them.
						int chunkSize = Math.min(destLen, 8192);
						ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
						byte[] tmp = new byte[chunkSize];
						while (tmpLen < destLen)
						{
							int r = dataInputStream.read(tmp, 0, Math.min(tmp.length, destLen - tmpLen));
							if (r < 0)
								throw (new EOFException());
							tmpLen += r;
							log("read length" + "  " + r);
							buffer.write(tmp, 0, r);
						}
						data = buffer.toByteArray();

						if (tmpLen <= 0)
							throw (new EOFException());
						if (isV)
						{
							// Skips the 4 header bytes and decompresses the len - 8 body bytes.
							// With len 20, that is bytes 4 to 15 of data.
							byte[] content = ChatTools.decompress(data, 4, len - 8);

							String jsonData = ChatTools.byteArrayToString(content);
							JSONObject jsonObject;
							try
							{
								// A body that is not JSON is checked against the outstanding
								// heartbeat tokens. A match removes the token, and either way
								// reading continues with the next frame.
								jsonObject = new JSONObject(jsonData);
							}
							catch (Exception e)
							{
								// 非JSON数据可能是心跳回包
								if (mHeartPacks.contains(jsonData))
								{
									mHeartPacks.remove(jsonData);
									log("*********receive heart data*********  :" + jsonData);
									continue;
								}
								else
								{
									Log.i(TAG, "receive unknow data: " + jsonData);
									continue;
								}
							}
							// Runs on the receive thread. onReceiveData passes results to the
							// handler, which calls the callback on its own thread.
							onReceiveData(jsonObject);
						}
					}
					catch (EOFException e)
					{
						// The server closed the connection: reading ends, and the unanswered
						// heartbeats then reconnect.
						mIsWaittingForMessage = false;
						log(e.toString());
					}
					catch (IOException e)
					{
						// Any other read failure also ends this thread's loop. A new connection is
						// made only through connectSocket or the heartbeat check.
						mIsWaittingForMessage = false;
						log(e.toString());
						e.printStackTrace();
					}
				}
			}
		}

		public void startReceiveMsg()
		{
			// The flag must be true before start, otherwise run would see false and return at
			// once.
			mIsWaittingForMessage = true;
			this.start();
			log("start reveive msg");
		}

		public void stopReceiveMsg()
		{
			// Closing the socket's input stream also closes the socket, so a read blocked in run
			// fails with an IOException and the loop ends.
			mIsWaittingForMessage = false;
			if (dataInputStream != null)
			{
				try
				{
					dataInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					dataInputStream = null;
				}
			}
			log("stop reveive msg");
		}
	}

	/**
	 * One outgoing frame: action and msgType become header bytes 4 and 5, and jsonContent becomes
	 * the body.
	 */
	private static class SendMsg
	{
		/** 每条消息的action */
		public int action;

		/** 聊天内容 */
		public String jsonContent;

		/** 每条消息的类型 */
		public int msgType;
	}

	/**
	 * 点击用户回调， 注意longclick,click都会触发
	 */
	public interface UserClickCallbackListener
	{
		void onUserClick(RoomMessage message, boolean isLongClick);
	}
}
