/*
 * Holds one sale record as plain strings parsed from a server JSON object. createFromJSON copies
 * sixteen keys through optString, so every field ends up a string even when the JSON value is a
 * number or boolean, and a missing key gives an empty string rather than null. The getters and
 * setters only read and write the matching field, with no checks or conversions. Because every
 * field is a String, instances can go through Java serialization as they are.
 */
package com.zenlanor.meinvshow.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowHaoBean implements Serializable{
	private String itemName;
	private String status;
	private String saleId;
	private String itemType;
	private String presentMoney;
	private String canUse;
	private String type;
	private String itemId;
	private String itemPrice;
	private String deadLine;
	private String upgrade;
	
	/**
	 * These fields are filled by createFromJSON from keys with the same names, in the same way as
	 * the fields above.
	 */
	private String duration;
	private String price;
	private String masterNo;
	private String saleTime;
	private String place;
	
	
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSaleId() {
		return saleId;
	}
	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getPresentMoney() {
		return presentMoney;
	}
	public void setPresentMoney(String presentMoney) {
		this.presentMoney = presentMoney;
	}
	public String getCanUse() {
		return canUse;
	}
	public void setCanUse(String canUse) {
		this.canUse = canUse;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getItemPrice() {
		return itemPrice;
	}
	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}
	public String getDeadLine() {
		return deadLine;
	}
	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}
	public String getUpgrade() {
		return upgrade;
	}
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getMasterNo() {
		return masterNo;
	}
	public void setMasterNo(String masterNo) {
		this.masterNo = masterNo;
	}
	public String getSaleTime() {
		return saleTime;
	}
	public void setSaleTime(String saleTime) {
		this.saleTime = saleTime;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	
	
	
	
	/**
	 * Returns null for a null object. Otherwise each field is set from the key with the same name.
	 * Because optString does not fail when a key is absent, an object with none of these keys
	 * still yields a bean. For example, {"price":12} gives price "12" and "" in the other fifteen
	 * fields.
	 */
	public static ShowHaoBean createFromJSON(JSONObject jb) throws JSONException{
		if(jb == null){
			return null;
		}else{
			ShowHaoBean mgi = new ShowHaoBean();
			mgi.setItemName(jb.optString("itemName"));
			mgi.setStatus(jb.optString("status"));
			mgi.setSaleId(jb.optString("saleId"));
			mgi.setItemType(jb.optString("itemType"));
			mgi.setPresentMoney(jb.optString("presentMoney"));
			mgi.setCanUse(jb.optString("canUse"));
			mgi.setType(jb.optString("type"));
			mgi.setItemId(jb.optString("itemId"));
			mgi.setItemPrice(jb.optString("itemPrice"));			
			mgi.setDeadLine(jb.optString("deadLine"));
			mgi.setUpgrade(jb.optString("upgrade"));
			mgi.setDuration(jb.optString("duration"));			
			mgi.setPrice(jb.optString("price"));	
			mgi.setMasterNo(jb.optString("masterNo"));
			mgi.setSaleTime(jb.optString("saleTime"));
			mgi.setPlace(jb.optString("place"));
			return mgi;
		}
	}
	
}
