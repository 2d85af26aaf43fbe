/*
 * Passport answer holding the three sign-in cookies (ppinf17173, pprdig17173, ppmdig17173)
 * together with client_key, username and packageName, all as strings. Every field has a getter and
 * a setter except username, which can be set but not read through this class.
 */
package com.zenlanor.platformsdk.bean;

/**
 * The sign-in cookies and the key that refreshes them; saved in SharedPreferences and in the
 * shared token file, so it holds strings only.
 */
public class Token extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String ppinf17173;
	private String pprdig17173;
	private String ppmdig17173;
	private String client_key;
	private String username;
	private String packageName;

	public String getPpinf17173() {
		return ppinf17173;
	}

	public void setPpinf17173(String ppinf17173) {
		this.ppinf17173 = ppinf17173;
	}

	public String getPprdig17173() {
		return pprdig17173;
	}

	public void setPprdig17173(String pprdig17173) {
		this.pprdig17173 = pprdig17173;
	}

	public String getPpmdig17173() {
		return ppmdig17173;
	}

	public void setPpmdig17173(String ppmdig17173) {
		this.ppmdig17173 = ppmdig17173;
	}

	public String getClient_key() {
		return client_key;
	}

	public void setClient_key(String client_key) {
		this.client_key = client_key;
	}

	/**
	 * There is no matching getter, so a stored username cannot be read back from a Token.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
