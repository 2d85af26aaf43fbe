/*
 * Passport answer pairing an account's uid and username with the same three 17173 cookies that
 * Token holds, but without client_key. Every field has a plain getter and setter and no checks.
 */
package com.zenlanor.platformsdk.bean;

/**
 * The account a token belongs to, with the token's cookies.
 */
public class UserInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	private String ppinf17173;
	private String ppmdig17173;
	private String pprdig17173;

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

	public String getPpinf17173() {
		return ppinf17173;
	}

	public void setPpinf17173(String ppinf17173) {
		this.ppinf17173 = ppinf17173;
	}

	public String getPpmdig17173() {
		return ppmdig17173;
	}

	public void setPpmdig17173(String ppmdig17173) {
		this.ppmdig17173 = ppmdig17173;
	}

	public String getPprdig17173() {
		return pprdig17173;
	}

	public void setPprdig17173(String pprdig17173) {
		this.pprdig17173 = pprdig17173;
	}
}
