/*
 * Plain holder for one message. MsgCenterParser fills it from JSON, and ShowMessageCenterActivity
 * fills it again from the provider, storing only the title, detail, time and reader. Those four
 * fields have getters and make the round trip through the store. The push type, the user name and
 * the keyValue fields have setters only, and checked is never written to the store.
 */
package com.zenlanor.meinvshow.bean;

/**
 * One message of the message center, as MsgCenterParser reads it from the push list: title,
 * detail, time, the "keyValue" target, and reader ("0" while unread). checked is the state of the
 * list's edit mode.
 */
public class PushTab {
	/**
	 * Together with pushTime and the user, the title identifies the stored row, so changing it on
	 * a shown tab detaches it from that row.
	 */
	private String messageTitle;
	private String messageDetail;
	/**
	 * Kept as text; the message store sorts it by its integer value.
	 */
	private String pushTime;
	/**
	 * "1" once opened in the message center; any other value is treated as unread there.
	 */
	private String reader;
	private String pushType;
	private String username;
	private String keyValueId;
	private String keyValueSource;
	private String keyValueTitle;
	private String keyValueType;
	private String keyValueIconUrl;
	private String keyValueDownLoadUrl;
	private String keyValueMd5;
	private String keyValuePackageName;
	private String keyValueURL;
	/**
	 * Not stored, so it resets whenever the list is rebuilt from the store or the edit mode
	 * changes.
	 */
	private boolean checked;

	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getMessageDetail() {
		return messageDetail;
	}
	public void setMessageDetail(String messageDetail) {
		this.messageDetail = messageDetail;
	}
	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	public String getReader() {
		return reader;
	}
	public void setReader(String reader) {
		this.reader = reader;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setKeyValueId(String keyValueId) {
		this.keyValueId = keyValueId;
	}
	public void setKeyValueSource(String keyValueSource) {
		this.keyValueSource = keyValueSource;
	}
	public void setKeyValueTitle(String keyValueTitle) {
		this.keyValueTitle = keyValueTitle;
	}
	public void setKeyValueType(String keyValueType) {
		this.keyValueType = keyValueType;
	}
	public void setKeyValueIconUrl(String keyValueIconUrl) {
		this.keyValueIconUrl = keyValueIconUrl;
	}
	public void setKeyValueDownLoadUrl(String keyValueDownLoadUrl) {
		this.keyValueDownLoadUrl = keyValueDownLoadUrl;
	}
	public void setKeyValueMd5(String keyValueMd5) {
		this.keyValueMd5 = keyValueMd5;
	}
	public void setKeyValuePackageName(String keyValuePackageName) {
		this.keyValuePackageName = keyValuePackageName;
	}
	public void setKeyValueURL(String keyValueURL) {
		this.keyValueURL = keyValueURL;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
