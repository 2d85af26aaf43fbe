/*
 * Passport answer carrying an avatar string along with the status and message of BaseBean.
 */
package com.zenlanor.platformsdk.bean;

public class UserIcon extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String avatar;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
