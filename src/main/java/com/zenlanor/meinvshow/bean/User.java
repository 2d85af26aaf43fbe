/*
 * Builds a user record from a server JSON object, reading every field with opt lookups, so a
 * missing key yields an empty string or zero instead of an exception. The static factory is the
 * only place fields are filled from JSON. Only the nickname is transformed on the way in. The
 * selected flag never comes from JSON: the factory starts it at false, and it is then changed
 * through setSelected and read through isSelected.
 */
package com.zenlanor.meinvshow.bean;

import android.text.Html;

import org.json.JSONObject;

public class User {

    public String medal;
    public int hidden;
    public int masterLevel;
    public int fanLevel;
    public int richLevel;
    public String sortNum;
    public int userType;
    public String masterId;
    public String masterNick;
    public String masterNo;
    public int vipType;
    public int nextMasterLevel;
    public int nextFanLevel;
    public String icon;
    public int privateChat;
    public int role;
    public int roomRole;
    public int channelMaster;
    public long voTime;
    public int isClient;
    public int isNew;
    public String ip;
    public int agent;
    
    public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Local flag, not part of the JSON payload; createFromJsonObject always resets it to false.
	 */
	public boolean selected;
    
    @Override
    public String toString() {
        // Shows only the id and nickname, e.g. "User[7,Ann]"; both are "" rather than null when
        // the keys were absent.
        return "User[" + masterId + "," + masterNick + "]";
    }

    /**
     * Returns null for null input, so callers such as the message parsers may receive null and
     * must check it. Otherwise every field is filled: optString gives "" and optInt or optLong
     * give 0 for absent keys. For example {"masterId":"7"} yields masterId "7", masterNick "", and
     * all numeric fields 0.
     */
    public static User createFromJsonObject(JSONObject jo) {

        User user = null;
        if (null == jo) {
            user = null;
        } else {
            user = new User();
            user.medal = jo.optString("medal");
            user.hidden = jo.optInt("hidden");
            user.masterLevel = jo.optInt("masterLevel");
            user.fanLevel = jo.optInt("fanLevel");
            user.richLevel = jo.optInt("richLevel");
            user.sortNum = jo.optString("sortNum");
            user.userType = jo.optInt("userType");
            user.masterId = jo.optString("masterId");
            // The nickname arrives HTML-escaped, so entities such as &amp; are decoded to plain
            // text before it is stored or shown.
            user.masterNick = Html.fromHtml(jo.optString("masterNick")).toString();
            user.masterNo = jo.optString("masterNo");
            user.vipType = jo.optInt("vipType");
            user.nextMasterLevel = jo.optInt("nextMasterLevel");
            user.nextFanLevel = jo.optInt("nextFanLevel");
            user.icon = jo.optString("icon");
            user.privateChat = jo.optInt("privateChat");
            user.role = jo.optInt("role");
            user.channelMaster = jo.optInt("channelMaster");
            user.voTime = jo.optLong("voTime");
            user.isClient = jo.optInt("isClient");
            user.isNew = jo.optInt("isNew");
            user.ip = jo.optString("ip");
            user.agent = jo.optInt("agent");
            user.roomRole = jo.optInt("roomRole");
            user.selected = false;
        }

        return user;
    }
}
