/*
 * Maps server gift ids to bundled animation names. ShowUtil looks up a gift's name here and passes
 * it to ShowGiftUtil.checkAssetsFileExsit.
 */
package com.zenlanor.meinvshow.common;

import java.util.HashMap;

/**
 * 礼物gif图
 */
public class GifMap {

	/**
	 * Public and non-final, and filled once by the static block below; an id missing here makes
	 * get return null.
	 */
	public static HashMap<String, String> GIFMAP;

	static {
		GIFMAP = new HashMap<String, String>();
		GIFMAP.put("5303", "lanseyaoji"); // 蓝色妖姬
		GIFMAP.put("4803", "hongmeigui"); // 红玫瑰
		GIFMAP.put("5004", "bujiadiweilong"); // 布加迪威龙
		GIFMAP.put("4802", "falali"); // 法拉利
		GIFMAP.put("5202", "lanbojini"); // 兰博基尼
		GIFMAP.put("5003", "aodiA9"); // 奥迪A9
		GIFMAP.put("5002", "asidunmading"); // 阿斯顿马丁
		GIFMAP.put("5503", "binli"); // 宾利
		GIFMAP.put("5502", "laosilaisi"); // 劳斯莱斯
		GIFMAP.put("5302", "baihe"); // 百合
	}
}
