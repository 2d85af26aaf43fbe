/*
 * Parses one home tag into a header object that the scrollable header widget reads through
 * getHeaderId, getHeaderTitle and getColor. Only the id, name and colour are read back out; status
 * and order are stored but never read by this class, and isMark is always false.
 */
package com.zenlanor.meinvshow.bean;

import com.zenlanor.lib173.widget.scrollableheader.HeaderObject;

import org.json.JSONObject;

/**
 * One tab of the home (tags.action's tagList): the tag id, its name, "ENABLE" status, its order
 * and the colour of its tab (hex without '#'; null when the tag has none). Id -1 is the "all
 * anchors" tab the home adds itself.
 */
public class ShowSection implements HeaderObject {
	private static final long serialVersionUID = 1L;

	private long id;
	private String tagName;
	private String status;
	private long order;
	private String color;

	public long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setOrder(Long order) {
		this.order = order;
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public String getHeaderId() {
		// The numeric id as text; for example, id -1 gives "-1".
		return String.valueOf(id);
	}

	@Override
	public String getHeaderTitle() {
		return tagName;
	}

	@Override
	public boolean isMark() {
		return false;
	}

	/**
	 * Null for a null object or one without an id.
	 */
	public static ShowSection createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null || !jsonObject.has("id")) {
			return null;
		}
		ShowSection section = new ShowSection();
		section.setId(jsonObject.optLong("id"));
		section.setTagName(jsonObject.optString("tagName"));
		section.setStatus(jsonObject.optString("status"));
		section.setOrder(jsonObject.optLong("order"));
		String color = jsonObject.optString("color");
		// An empty or missing colour becomes null, so getColor never returns an empty string: ""
		// gives null, while "FF6600" stays as it is.
		section.color = color.length() == 0 ? null : color;
		return section;
	}
}
