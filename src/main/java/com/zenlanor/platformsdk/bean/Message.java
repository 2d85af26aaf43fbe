/*
 * Passport answer carrying a codehash string along with the BaseBean status and message.
 */
package com.zenlanor.platformsdk.bean;

public class Message extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String codehash;

	public String getCodehash() {
		return codehash;
	}

	public void setCodehash(String codehash) {
		this.codehash = codehash;
	}
}
