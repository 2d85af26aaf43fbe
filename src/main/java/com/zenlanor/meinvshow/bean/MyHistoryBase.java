/*
 * Abstract contract for history entries: a live status that can be read and set, a latest time, a
 * room id and a PId.
 */
package com.zenlanor.meinvshow.bean;

public abstract class MyHistoryBase {
	public abstract boolean getLiveStatus();

	public abstract void setLiveStatus(boolean liveStatus);

	public abstract long getLatestTime();

	public abstract String getRoomId();

	public abstract String getPId();
}
