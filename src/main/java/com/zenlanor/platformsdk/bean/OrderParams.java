/*
 * Describes an order for the cashier page and travels in a Bundle because it is Serializable. The
 * constructor sets six fields, including the pprdig and ppinf cookies, and only remark and
 * notifyUrl have setters. bpParams, returnUrl, showUrl, orderUrl, payLimit, dicId and payUnid have
 * getters only, so within this class they stay null, or 0 for dicId.
 */
package com.zenlanor.platformsdk.bean;

import java.io.Serializable;

/**
 * An order to pay on the pay platform's cashier, with the payer's sign-in cookies.
 */
public class OrderParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bpOrderId;
	private String goodsName;
	private String totalPriceStr;
	private String content;
	private String pprdig;
	private String ppinf;
	private String remark;
	private String bpParams;
	private String notifyUrl;
	private String returnUrl;
	private String showUrl;
	private String orderUrl;
	private String payLimit;
	/**
	 * With no setter, this is always 0 for any OrderParams built here.
	 */
	private int dicId;
	private String payUnid;

	/**
	 * The arguments are stored as given, with no check for null or for the price format. The price
	 * is kept as text in totalPriceStr.
	 */
	public OrderParams(String bpOrderId, String goodsName, String totalPriceStr, String content,
			String pprdig, String ppinf) {
		this.bpOrderId = bpOrderId;
		this.goodsName = goodsName;
		this.totalPriceStr = totalPriceStr;
		this.content = content;
		this.pprdig = pprdig;
		this.ppinf = ppinf;
	}

	public String getBpOrderId() {
		return bpOrderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getTotalPriceStr() {
		return totalPriceStr;
	}

	public String getContent() {
		return content;
	}

	public String getPprdig() {
		return pprdig;
	}

	public String getPpinf() {
		return ppinf;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBpParams() {
		return bpParams;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public String getPayLimit() {
		return payLimit;
	}

	public int getDicId() {
		return dicId;
	}

	public String getPayUnid() {
		return payUnid;
	}
}
