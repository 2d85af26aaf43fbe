/*
 * Pairs an emoticon key with its drawable id; both fields are public and are set by the
 * constructor.
 */
package com.zenlanor.meinvshow.chat;

/**
 * One emoticon: the key typed into the chat text and the drawable that shows it.
 */
public class FaceText {
	public String text;
	public int resId;

	public FaceText(String text, int resId) {
		this.text = text;
		this.resId = resId;
	}
}
