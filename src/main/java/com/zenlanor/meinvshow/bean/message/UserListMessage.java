/*
 * Parses one page of a room's user list. Here "ct" is a JSON array rather than an escaped string:
 * element 0 holds ucount, nextflag and pno, and element 1 holds "ulist", whose user objects become
 * User instances.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.LiveRoom;
import com.zenlanor.meinvshow.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListMessage extends RoomMessage {
	/**
	 * childCount, currentLiveRoomId and liveRoomArrayList are not set by createFromJsonObject and
	 * appear only in toString.
	 */
	public int childCount;
	public int ucount;
	public int nextflag;
	public int pno;
	public String currentLiveRoomId;
	public ArrayList<User> userArrayList;
	public ArrayList<LiveRoom> liveRoomArrayList;

	public UserListMessage() {
		mMsgType = MESSAGE_TYPE.USER_LIST;
	}

	@Override
	public String toString() {
		return "UserListMessage{" + "childCount=" + childCount + ", ucount=" + ucount + ", nextflag=" + nextflag + ", pno=" + pno + ", currentLiveRoomId='" + currentLiveRoomId + '\'' + ", userArrayList=" + userArrayList
				+ ", liveRoomArrayList=" + liveRoomArrayList + '}';
	}

	/**
	 * Any structural gap throws and makes the method return null, so callers never get a
	 * half-filled list. Examples are a non-array "ct", fewer than two elements or a missing count
	 * key.
	 */
	public static UserListMessage createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		UserListMessage userListMessage = null;
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("ct");
			userListMessage = new UserListMessage();

			JSONObject countInfo = jsonArray.getJSONObject(0);
			userListMessage.ucount = countInfo.getInt("ucount");
			userListMessage.nextflag = countInfo.getInt("nextflag");
			userListMessage.pno = countInfo.getInt("pno");

			JSONArray ulist = jsonArray.getJSONObject(1).getJSONArray("ulist");
			userListMessage.userArrayList = new ArrayList<User>();
			if (ulist != null && ulist.length() > 0) {
				int len = ulist.length();
				for (int i = 0; i < len; i++) {
					JSONObject ulistJSONObject = ulist.getJSONObject(i);
					User user = User.createFromJsonObject(ulistJSONObject);
					// Entries for which User.createFromJsonObject returns null are dropped, so
					// userArrayList can be shorter than ulist.
					if (user != null) {
						userListMessage.userArrayList.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userListMessage = null;
		}
		return userListMessage;
	}
}
