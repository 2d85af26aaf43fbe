/*
 * Suggests complete email addresses for a username field as the user types. Each text change
 * empties the shared EmailAdapter list, refills it with the typed name joined to every preset
 * domain that contains the text after '@', notifies the adapter and opens the dropdown. The domain
 * list is built once, in the constructor, and the before and after callbacks do nothing.
 */
package com.zenlanor.platformsdk.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import com.zenlanor.platformsdk.adapter.EmailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * auto email
 */
public class UserNameTextWatcher implements TextWatcher{
	public EmailAdapter emailAdapter;
	private List<String> AUTO_EMAILS;
	private AutoCompleteTextView username;
	public UserNameTextWatcher(AutoCompleteTextView username, EmailAdapter emailAdapter){
		this.username = username;
		this.emailAdapter = emailAdapter;
		AUTO_EMAILS = initEmail();
	}
	@Override
	public void afterTextChanged(Editable s) {
	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This local shadows the field, so the field is reached as this.username below.
		String username = s.toString();
		// Clearing first means input without '@' ends with an empty suggestion list.
		emailAdapter.mList.clear();
		autoAddEmails(username);
		emailAdapter.notifyDataSetChanged();
		this.username.showDropDown();
	}
	private void autoAddEmails(String input){
		if (input.length()>0) {
			for (int i = 0; i < AUTO_EMAILS.size(); i++) {
				if (input.contains("@")) {
					String account = input.substring(
							input.indexOf("@") + 1, input.length());
					if (AUTO_EMAILS.get(i).contains(account)) {
						String userName = input
								.substring(0, input.indexOf("@"));
						String addAcc = userName
								+ AUTO_EMAILS.get(i);
						emailAdapter.mList.add(addAcc);
					}
				}
			}
		}
	
	}
	
	private ArrayList<String> initEmail() {
		ArrayList<String> arr=new ArrayList<String>();

		arr.add("@portal.example"); 
		arr.add("@sina.com"); 
		arr.add("@163.com");
		arr.add("@qq.com");
		arr.add("@vip.qq.com");
		arr.add("@sohu.com");
		arr.add("@126.com");
		arr.add("@gmail.com");
		arr.add("@sina.cn");
		arr.add("@hotmail.com");
		arr.add("@vip.sina.com");
		arr.add("@139.com");

		return arr;
	}

}
