/*
 * Data for showing a lucky-gift win effect, parsed from JSON with missing keys giving empty
 * strings or 0.
 */
package com.zenlanor.meinvshow.bean;

import android.text.Html;

import org.json.JSONObject;

public class LuckyGiftEffectBean {
	
	public String giftName;		//礼物名称
	public int giftNum;			//中奖倍数
	public int count;			//中奖次数
	public int fanLevel;		//粉丝等级
	public String giftIcon;		//礼物图标
	public String nickname;		//送礼人的昵称
	public String userId;		//送礼人的id
	public String masterLevel;	//主播等级
	
	@Override
	public String toString() {
		// E.g. nickname "A", giftName "Rose" and giftNum 5 give "幸运礼物特效A送的Rose中5倍".
		return "幸运礼物特效"+nickname+"送的"+giftName+"中"+giftNum+"倍";
	}
	
	/**
	 * There is no null check, so jsonObject must be non-null.
	 */
	public static LuckyGiftEffectBean createFromJsonObject(JSONObject jsonObject) {
		LuckyGiftEffectBean bean = new LuckyGiftEffectBean();
		bean.giftName = jsonObject.optString("giftName");
		bean.giftNum = jsonObject.optInt("giftNum");
		bean.count = jsonObject.optInt("count");
		bean.fanLevel = jsonObject.optInt("fanLevel");
		bean.giftIcon = jsonObject.optString("giftIcon");
		// The key is nickName. Only the sender's name is HTML-decoded to plain text; userId and
		// masterLevel are read as they are.
		bean.nickname = Html.fromHtml(jsonObject.optString("nickName")).toString();
		bean.userId = jsonObject.optString("userId");
		bean.masterLevel = jsonObject.optString("masterLevel");
		
		return bean;
	}
}
