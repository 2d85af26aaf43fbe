/*
 * Holds one prop item as strings parsed from a server JSON object. createFromJSON copies seventeen
 * keys through optString, so a missing key gives an empty string and non-string values arrive in
 * their string form. The getters and setters only store and return the fields, with no checks.
 * Because all fields are Strings, instances can go through Java serialization unchanged.
 */
package com.zenlanor.meinvshow.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPropItemBean implements Serializable{
	private String itemName;
	private String count;
	private String status;
	private String propId;
	private String itemType;
	private String presentMoney;
	private String canUse;
	private String itemId;
	private String itemPrice;
	private String deadLine;
	private String propName;
	private String id;
	private String upgrade;
	
	private String unit;
	private String pName;
	private String price;
	private String needPkg;
	
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPropId() {
		return propId;
	}
	public void setPropId(String propId) {
		this.propId = propId;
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
	public String getPropName() {
		return propName;
	}
	public void setPropName(String propName) {
		this.propName = propName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUpgrade() {
		return upgrade;
	}
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getPName() {
		return pName;
	}
	public void setPName(String pName) {
		this.pName = pName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getNeedPkg() {
		return needPkg;
	}
	public void setNeedPkg(String needPkg) {
		this.needPkg = needPkg;
	}
	
	
	/**
	 * Returns null for a null object. Otherwise each field takes the key with the same name, and
	 * no key is required. For example, {"count":"3"} yields count "3" and empty strings in the
	 * other sixteen fields.
	 */
	public static ShowPropItemBean createFromJSON(JSONObject jb) throws JSONException{
		if(jb == null){
			return null;
		}else{
			ShowPropItemBean mgi = new ShowPropItemBean();
			mgi.setItemName(jb.optString("itemName"));
			mgi.setCount(jb.optString("count"));
			mgi.setStatus(jb.optString("status"));
			mgi.setPropId(jb.optString("propId"));
			mgi.setItemType(jb.optString("itemType"));
			mgi.setPresentMoney(jb.optString("presentMoney"));
			mgi.setCanUse(jb.optString("canUse"));
			mgi.setItemId(jb.optString("itemId"));
			mgi.setItemPrice(jb.optString("itemPrice"));			
			mgi.setDeadLine(jb.optString("deadLine"));
			mgi.setPropName(jb.optString("propName"));
			// The "id" key fills a field separate from propId and itemId, which are read above.
			mgi.setId(jb.optString("id"));
			mgi.setUpgrade(jb.optString("upgrade"));			
			mgi.setUnit(jb.optString("unit"));	
			// setPName stores the value read from the lower-case "pName" key.
			mgi.setPName(jb.optString("pName"));
			mgi.setPrice(jb.optString("price"));
			mgi.setNeedPkg(jb.optString("needPkg"));
			return mgi;
		}
	}
	
}
