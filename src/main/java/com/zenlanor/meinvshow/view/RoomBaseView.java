/*
 * Base for the room's chat-area pages. It stores the context and an inflater, then calls the
 * subclass's initView. Callers then read getView, feed messages through notifyCurrentView and
 * reset the page with clearContent.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlanor.meinvshow.bean.message.RoomMessage;

/**
 * One page of the room's chat area (public, private, audience, rank). The constructor builds
 * the page through initView(), so a subclass's own constructor arguments (listeners) must be
 * handed on after super(), and its fields must not have initialisers that would undo initView.
 */
public abstract class RoomBaseView {
	protected Context mCtx;
	protected LayoutInflater mInflater;

	public RoomBaseView(Context ctx) {
		mCtx = ctx;
		mInflater = LayoutInflater.from(ctx);
		// This runs before any subclass constructor body or field initialiser, so mCtx and
		// mInflater are the only state initView may rely on.
		initView();
	}

	public abstract void initView();

	/** The page's view, as the pager shows it. */
	public abstract View getView();

	public abstract void setMyUserId(String myUserId);

	/** A message of the room for this page. */
	public abstract void notifyCurrentView(RoomMessage msg);

	public abstract void clearContent();
}
