/*
 * Holds string constants for the JSON keys of video, app, channel, version and live-stream
 * records, one nested interface per record kind. Each interface has a nodeName constant for the
 * record itself plus constants for its fields. Interface fields are implicitly public, static and
 * final, so the modifiers written here change nothing. Code that reads a record picks the key from
 * the matching interface.
 */
package com.zenlanor.meinvshow.parser;

public final class ApiColumns {

	public static interface VideoColumns {
		public static final String nodeName = "video";
		public static final String id = "id";
		public static final String url = "url";
		public static final String name = "name";
		public static final String vts = "vts";
		public static final String info = "info";
		public static final String img = "img";
		public static final String vv = "vv";
	}

	/**
	 * Three constants here carry a different key than their name: size reads "appSize",
	 * packageName reads "package" and version reads "appVersion".
	 */
	public static interface AppColumns {
		public static final String nodeName = "app";
		public static final String id = "id";
		public static final String md5 = "md5";
		public static final String url = "url";
		public static final String name = "name";
		public static final String size = "appSize";
		public static final String packageName = "package";
		public static final String version = "appVersion";
		public static final String pic = "pic";
		public static final String ts = "ts";
	}

	/**
	 * The field news holds the key "new", because new is a Java keyword and can't be used as a
	 * field name.
	 */
	public static interface ChannelColumns {
		public static final String nodeName = "channel";
		public static final String id = "id";
		public static final String name = "name";
		public static final String img = "img";
		public static final String info = "info";
		public static final String pyname = "pyname";
		public static final String news = "new";
		public static final String snum = "snum";
		public static final String cts = "cts";
		public static final String ccts = "ccts";
	}

	/**
	 * The record node is "result". Several names differ from their keys: ver is "version", type is
	 * "remind", info is "remark" and freq is "remindCycle".
	 */
	public static interface VersionColumns {
		public static final String nodeName = "result";
		public static final String id = "id";
		public static final String ver = "version";
		public static final String type = "remind";
		public static final String plat = "plat";
		public static final String info = "remark";
		public static final String url = "url";
		public static final String channel = "channel";
		public static final String status = "status";
		public static final String createDate = "createDate";
		public static final String updateDate = "updateDate";
		public static final String freq = "remindCycle";
	}
	
	/**
	 * m3u8Url maps to "m3u8", and gameName maps to the snake-case key "game_name".
	 */
	public static interface LiveVideoColumns{
		public static final String nodeName ="live";
		public static final String title = "title";
		public static final String gameName = "game_name";
		public static final String m3u8Url = "m3u8";
		public static final String videoLink = "videoLink";
		public static final String type = "type";
		public static final String onlineTime = "onlineTime";
		public static final String beginTime = "beginTime";
		public static final String date = "date";
		public static final String endTime = "endTime";
	}
	
}
