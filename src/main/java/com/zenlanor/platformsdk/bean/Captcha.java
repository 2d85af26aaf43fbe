/*
 * Passport answer carrying a captcha url besides its status and message.
 */
package com.zenlanor.platformsdk.bean;

public class Captcha extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
