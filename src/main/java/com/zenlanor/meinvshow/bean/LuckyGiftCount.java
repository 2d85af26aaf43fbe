/*
 * One lucky-gift hit entry, a hit count and a multiplier, parsed from JSON with missing keys read
 * as 0.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

public class LuckyGiftCount {
	public int count;
	public int giftNum;
	
	@Override
	public String toString() {
		// E.g. count 2 and giftNum 10 print "LuckyGiftCount[2个10倍]".
		return "LuckyGiftCount[" + count + "个" + giftNum + "倍]";
	}
	
	public static LuckyGiftCount createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		
		LuckyGiftCount luckyGiftCount = new LuckyGiftCount();
		luckyGiftCount.count = jsonObject.optInt("count");
		luckyGiftCount.giftNum = jsonObject.optInt("giftNum");
		
		return luckyGiftCount;
	}
}
