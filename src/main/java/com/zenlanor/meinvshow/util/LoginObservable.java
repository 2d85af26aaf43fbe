/*
 * Holds one process-wide Observable that screens register with. Observers are called at once, on
 * the thread that calls logined.
 */
package com.zenlanor.meinvshow.util;

import com.zenlanor.meinvshow.bean.PPUserBean;

import java.util.Observable;

/**
 * Tells the screens that watch it (the live room) that a user has signed in; the observers get
 * the signed-in PPUserBean.
 */
public class LoginObservable extends Observable {
	private static final LoginObservable INSTANCE = new LoginObservable();

	private LoginObservable() {
	}

	public static LoginObservable getInstance() {
		return INSTANCE;
	}

	public void logined(PPUserBean user) {
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers(user);
	}
}
