/*
 * Lucky-gift win summary parsed from JSON: the sender, the gift, the send and return totals, and a
 * list of hit entries, each pairing a hit count with a multiplier. Scalar fields use opt getters
 * and default to empty or 0. The hitResult array is read last, so a parse failure there keeps the
 * scalars and any hits already added.
 */
package com.zenlanor.meinvshow.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 幸运礼物中奖信息Bean
 */
public class LuckyGift {
	/**
	 * 礼物价格
	 */
	public int giftPrice;
	/**
	 * 命中次数
	 */
	public int hitGiftCount;
	/**
	 * 主播昵称(名字)
	 */
	public String nickName;
	/**
	 * 主播ID
	 */
	public String masterId;

	/**
	 * 幸运详情
	 */
	public ArrayList<LuckyHit> luckyHits = new ArrayList<>();

	/**
	 * 礼物总共获得返还
	 */
	public int totalReturnGiftCount;

	/**
	 * 总共投掷金额
	 */
	public int totalSendGiftCount;

	/*
	 * 礼物名称
	 */
	public String giftName;

	/**
	 * 礼物小图标
	 */
	public String giftIcon;

	public static class LuckyHit {
		public int count;// 次数
		public int giftNum;// 倍数
	}

	public static LuckyGift createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		LuckyGift luckyGift = new LuckyGift();
		luckyGift.giftIcon = jsonObject.optString("giftIcon");
		luckyGift.nickName = jsonObject.optString("nickName");
		// The JSON key is userId, but the value is stored in masterId.
		luckyGift.masterId = jsonObject.optString("userId");
		luckyGift.giftPrice = jsonObject.optInt("giftPrice");
		luckyGift.hitGiftCount = jsonObject.optInt("hitGiftCount");
		luckyGift.totalReturnGiftCount = jsonObject.optInt("totalReturnGiftCount");
		luckyGift.totalSendGiftCount = jsonObject.optInt("totalSendGiftCount");
		luckyGift.giftName = jsonObject.optString("giftName");

		JSONArray luckyhitArray = null;
		try {
			// getJSONArray throws when hitResult is absent or not an array, which leaves luckyHits
			// empty.
			luckyhitArray = jsonObject.getJSONArray("hitResult");
			if (luckyhitArray != null) {
				int luckySize = luckyhitArray.length();

				for (int i = 0; i < luckySize; i++) {
					// getJSONObject throws on an element that is not an object; control then jumps
					// to the catch, keeping the hits added before it.
					JSONObject luckyObj = luckyhitArray.getJSONObject(i);
					if (luckyObj == null) {
						continue;
					}
					LuckyHit luckyHit = new LuckyHit();
					luckyHit.count = luckyObj.optInt("count");
					luckyHit.giftNum = luckyObj.optInt("giftNum");
					// Hits keep the order of the JSON array.
					luckyGift.luckyHits.add(luckyHit);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returned even after a JSONException, so any non-null input yields an object.
		return luckyGift;
	}
}
