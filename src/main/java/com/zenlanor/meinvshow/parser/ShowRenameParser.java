/*
 * Sets name to the "obj" string with HTML markup decoded to plain text. name stays null if obj is
 * absent.
 */
package com.zenlanor.meinvshow.parser;

import android.text.Html;

public class ShowRenameParser extends ShowBaseParser {

	public String name;
	public ShowRenameParser(String jsonStr) {
		super(jsonStr);
		
		try{
			if(root.has("obj")){
				name = Html.fromHtml(root.optString("obj")).toString();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
