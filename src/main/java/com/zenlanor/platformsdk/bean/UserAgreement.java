/*
 * Passport answer carrying the user agreement text in agreement, beside BaseBean's status and
 * message.
 */
package com.zenlanor.platformsdk.bean;

public class UserAgreement extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String agreement;

	public String getAgreement() {
		return agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
}
