/*
 * Holds a passport user's profile: ids, names, contact fields and four flags. The flags say
 * whether the username and nickname can be changed and whether a mobile number and an email are
 * bound. All four are false until they are set. The icon is transient, so serialization skips it,
 * and a User read back from a Bundle or a saved form has a null icon until setIcon is called
 * again.
 */
package com.zenlanor.platformsdk.bean;

import android.graphics.Bitmap;

/**
 * The passport user's profile. The icon is not serialized (a Bitmap is not Serializable): the
 * user is saved and handed between screens without it.
 */
public class User extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	private String nickname;
	private String domain;
	private String mobile;
	private String email;
	/**
	 * This flag, like the three after it, is false by default when the answer does not set it.
	 */
	private boolean usernameMutable;
	private boolean nicknameMutable;
	private boolean bindMobile;
	private boolean bindEmail;
	/**
	 * After serialization and deserialization this is null, so a screen that receives a User has
	 * to load the icon again to show it.
	 */
	private transient Bitmap icon;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isUsernameMutable() {
		return usernameMutable;
	}

	public void setUsernameMutable(boolean usernameMutable) {
		this.usernameMutable = usernameMutable;
	}

	public boolean isNicknameMutable() {
		return nicknameMutable;
	}

	public void setNicknameMutable(boolean nicknameMutable) {
		this.nicknameMutable = nicknameMutable;
	}

	public boolean isBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(boolean bindMobile) {
		this.bindMobile = bindMobile;
	}

	public boolean isBindEmail() {
		return bindEmail;
	}

	public void setBindEmail(boolean bindEmail) {
		this.bindEmail = bindEmail;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
