/*
 * Holds the part every passport answer shares: a status string and a message. isValid is true only
 * when status is exactly "1", so a null status or any other value counts as failure.
 */
package com.zenlanor.platformsdk.bean;

import java.io.Serializable;

/**
 * What every passport answer holds: its status ("1" is success) and its message.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;

	public boolean isValid() {
		return "1".equals(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
