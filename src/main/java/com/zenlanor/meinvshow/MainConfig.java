package com.zenlanor.meinvshow;

/**
 * The servers the app talks to. Every address comes from one setting, the system property
 * "meinvshow.server", which points at the stand-in server on this machine by default.
 */
public class MainConfig {
	/** The one setting: the root of every server address. */
	public static final String SERVER = System.getProperty("meinvshow.server", "http://127.0.0.1:18080");
	/** The show API: rooms, users, gifts, shop. */
	public static final String BaseShowURL = SERVER + "/show";
	/** Update checks, system properties and push details. */
	public static final String BaseURL = SERVER + "/api";
	/** Push tags and the message center. */
	public static final String BasePushUrl = SERVER + "/push";
}
