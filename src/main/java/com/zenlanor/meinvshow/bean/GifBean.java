/*
 * Holds one gift-giving event: sender, receiver, gift count and the gift's details, and turns it
 * into a display line.
 */
package com.zenlanor.meinvshow.bean;

public class GifBean {
	/**
	 * 礼物个数
	 */
	public int number = 0;
	public ShowGiftBean bean;
	public String from = "";
	public String to = "";

	public GifBean(int number, String from, String to, ShowGiftBean bean) {
		this.number = number;
		this.from = from;
		this.to = to;
		this.bean = bean;
	}

	/**
	 * Builds text such as "A 赠送 Rose 给 B" from the gift name in bean, so bean must be non-null; a
	 * null from or to is shown as "null".
	 */
	public String getGifText() {
		String gif_text = new StringBuilder(String.valueOf(from)).append(" 赠送 ")
				.append(bean.getGiftName()).append(" 给 ").append(to).toString();
		return gif_text;
	}
}
