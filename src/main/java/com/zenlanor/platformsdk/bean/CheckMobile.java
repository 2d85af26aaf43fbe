/*
 * Passport answer carrying a mobile number alongside the status and message inherited from
 * BaseBean.
 */
package com.zenlanor.platformsdk.bean;

public class CheckMobile extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
