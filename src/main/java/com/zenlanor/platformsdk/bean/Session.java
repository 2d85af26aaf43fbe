/*
 * Passport answer carrying a sessionId string plus the status and message inherited from BaseBean.
 */
package com.zenlanor.platformsdk.bean;

public class Session extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
