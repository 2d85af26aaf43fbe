/*
 * Carries one gift message parsed from JSON: sender, receiver, gift identity, count, price,
 * animation assets and the sender's rank fields. createFromJsonObject fills every field with
 * optString/optInt/optLong, so absent keys give empty strings or zero instead of errors. toString
 * renders the event as a short chat line.
 */
package com.zenlanor.meinvshow.bean;

import android.text.Html;

import org.json.JSONObject;

public class Gift {

	public String giftPath;
	public int giftStyle;
	public int giftGroup;
	public int giftType;

	// 礼物位置
	public String giftLocation;

	// 小图标
	public String giftIcon;

	public String toUserName;

	public long toUserId;

	public int giftCount;

	public long userId;

	public String userName;

	public long giftId;

	public String giftName;

	public String giftPrice;
	
	public String gifIos;
	
	public String gifAndroid;

	public int showFlash;
	
	public int agent;
	
	public int userType;
	
	public int vipType;
	
	public int fanLevel;

	/**
	 * Returns null only for null input; otherwise it cannot fail, because each opt getter falls
	 * back to "" or 0 for a missing key.
	 */
	public static Gift createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		Gift gift = new Gift();

		gift.giftPath = jsonObject.optString("giftPath");
		gift.giftStyle = jsonObject.optInt("giftStyle");
		gift.giftGroup = jsonObject.optInt("giftGroup");

		// Several JSON keys carry an "m" prefix (mGiftType, mGiftIcon, mGifIos, mGifAndroid) that
		// the field names lack, so keep these spellings when changing the parser.
		gift.giftType = jsonObject.optInt("mGiftType");
		gift.giftLocation = jsonObject.optString("giftLocation");
		gift.giftIcon = jsonObject.optString("mGiftIcon");
		// Html.fromHtml turns markup and entities in the name into plain text, e.g. "A&amp;B"
		// becomes "A&B"; userName below is handled the same way.
		gift.toUserName = Html.fromHtml(jsonObject.optString("toUserName"))
				.toString();
		gift.toUserId = jsonObject.optLong("toUserId");
		gift.giftCount = jsonObject.optInt("giftCount");
		gift.userId = jsonObject.optLong("userId");
		gift.giftName = jsonObject.optString("giftName");
		gift.userName = Html.fromHtml(jsonObject.optString("userName"))
				.toString();
		gift.giftId = jsonObject.optLong("giftId");
		gift.giftPrice = jsonObject.optString("giftPrice");
		gift.gifIos = jsonObject.optString("mGifIos");
		gift.gifAndroid = jsonObject.optString("mGifAndroid");

		gift.showFlash = jsonObject.optInt("showFlash");

		// The sender's attributes come from keys prefixed with "user" (userAgent, userVipType,
		// userFanLevel).
		gift.agent = jsonObject.optInt("userAgent");
		gift.userType = jsonObject.optInt("userType");
		gift.vipType = jsonObject.optInt("userVipType");
		gift.fanLevel = jsonObject.optInt("userFanLevel");

		return gift;
	}

	@Override
	public String toString() {
		// E.g. userName "A", toUserName "B", giftCount 3 and giftName "Rose" give "A 送 B 3个Rose".
		return userName + " 送 " + toUserName + " " + giftCount + "个"+giftName;
	}
}
