/*
 * Holds one order's fields. It has setters only, so values can be stored but not read back through
 * this class. Unlike the beans, it is not Serializable.
 */
package com.zenlanor.platformsdk.bean;

/**
 * One order as the pay platform reports it.
 */
public class OrderInfo {
	private String bpOrderId;
	private String bpParams;
	private String payBank;
	private String payDateFormat;
	private String payType;
	private String payUnid;
	/**
	 * This stays 0 until setStatus is called.
	 */
	private int status;
	/**
	 * The total is kept as a double and stays 0.0 until it is set.
	 */
	private double totalPrice;

	public void setBpOrderId(String bpOrderId) {
		this.bpOrderId = bpOrderId;
	}

	public void setBpParams(String bpParams) {
		this.bpParams = bpParams;
	}

	public void setPayBank(String payBank) {
		this.payBank = payBank;
	}

	public void setPayDateFormat(String payDateFormat) {
		this.payDateFormat = payDateFormat;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayUnid(String payUnid) {
		this.payUnid = payUnid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
