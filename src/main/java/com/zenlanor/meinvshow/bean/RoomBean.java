/*
 * Plain data tree of one room: five top-level parts, with LiveInfo nesting its Order. All values
 * are public fields, mostly text as the server sends it, so flags are compared as strings (isSub
 * against "true", isInRoom against "0").
 */
package com.zenlanor.meinvshow.bean;

/**
 * A room as init.action describes it (ShowRoomInitParser fills it): the room and its anchor, the
 * live show with its current order, the chat node, the viewer's place in the room and, when
 * signed in, the viewer's show profile. Parts the reply lacks stay null.
 */
public class RoomBean {
	public ShowUserBean showUserBean;
	public RoomInfo roomInfo;
	public LiveInfo liveInfo;
	public ChatInfo chatInfo;
	public UserInfo userInfo;

	/** The room and its anchor. */
	public static class RoomInfo {
		public String icon;
		public String nickName;
		public String masterNo;
		public String masterId;
		public String masterLevel;
		public String name;
		public String isShow;
		/** The room notice. */
		public String text;
		/** "true" when the viewer subscribes the anchor. */
		public String isSub;
		public String masterFanNum;
		public String registCounts;
	}

	/** The live show: its chat token and its current order. */
	public static class LiveInfo {
		public String limit;
		public String giftShow;
		public String publicChat;
		public String token;
		public String roomType;
		public String roomLiveId;
		/**
		 * Reached as liveInfo.order, so a reader must check both liveInfo and order for null
		 * before taking streamName.
		 */
		public Order order;
	}

	/** One order of the live show; streamName is the address the player plays. */
	public static class Order {
		public String liveStatus;
		public String liveTime;
		public String masterLevel;
		public String masterId;
		public String liveId;
		public String cdnType;
		public String hd;
		public String streamName;
		public String ckey;
		public String nickName;
		public String masterNo;
		public String cId;
		/**
		 * The only int in Order; every other value stays as the server's text.
		 */
		public int isMute;
		public String breaking;
		/** "0" when the anchor is not in the room. */
		public String isInRoom;
	}

	/** The chat node to connect to. */
	public static class ChatInfo {
		public String chatNodePort;
		/**
		 * Both values are kept as text.
		 */
		public String chatNodeIp;
	}

	/** The viewer in this room: roles, levels, id. */
	public static class UserInfo {
		public String source;
		public String masterLevel;
		public String fanLevel;
		public String roomRole;
		public String userId;
		public String userType;
		/**
		 * A boolean, unlike the text flags elsewhere in this bean.
		 */
		public boolean registStatus;
	}
}
