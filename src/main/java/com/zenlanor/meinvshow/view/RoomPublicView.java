/*
 * Holds the public chat messages in one ArrayList shared with the adapter. notifyCurrentView
 * appends a message, trims the list to MAX_MESSAGES from the oldest end, refreshes the adapter and
 * jumps to the bottom. clearContent empties the list without scrolling.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.RoomPublicChatListAdapter;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.chat.MessageEngine;

import java.util.ArrayList;

/**
 * The public chat page: the room's messages in arrival order, the latest 200 kept.
 */
public class RoomPublicView extends RoomBaseView {
	/**
	 * Package-visible so that RoomPrivateView reuses the same limit.
	 */
	static final int MAX_MESSAGES = 200;

	private View mView;
	private ListView mListView;
	private ArrayList<RoomMessage> mMessages;
	private RoomPublicChatListAdapter mAdapter;

	public RoomPublicView(Context ctx, MessageEngine.UserClickCallbackListener userClickCallbackListener) {
		super(ctx);
		// mAdapter is not null here because the base constructor already ran initView.
		mAdapter.mUserClickListener = userClickCallbackListener;
	}

	@Override
	public void initView() {
		mView = mInflater.inflate(R.layout.mshow_room_public_chat_view, null, false);
		mListView = (ListView) mView.findViewById(R.id.chat_public_listview);
		mMessages = new ArrayList<RoomMessage>();
		mAdapter = new RoomPublicChatListAdapter(mCtx, null);
		mAdapter.setDataCollection(mMessages);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void setMyUserId(String myUserId) {
		mAdapter.setSelfUserId(myUserId);
	}

	@Override
	public void notifyCurrentView(RoomMessage msg) {
		mMessages.add(msg);
		// The list holds at most 200 before each add, so this loop removes at most one element per
		// message.
		while (mMessages.size() > MAX_MESSAGES) {
			mMessages.remove(0);
		}
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	@Override
	public void clearContent() {
		mMessages.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void scrollToBottom() {
		mListView.setSelection(mAdapter.getCount() - 1);
	}
}
