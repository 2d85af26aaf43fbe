/*
 * Shows the room's audience as a paged list. Each incoming UserListMessage adds its users to one
 * ArrayList that the adapter reads directly. The footer row is shown only while the message's
 * nextflag is 1, and a tap on it asks the listener for page mPageNo + 1. mPageNo always holds the
 * number of the last page received.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.RoomAudienceListAdapter;
import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.bean.message.UserListMessage;
import com.zenlanor.meinvshow.chat.MessageEngine;

import java.util.ArrayList;

/**
 * The audience page: the room's user list page by page. Page 1 starts the list afresh; while the
 * server says more follow, a "load more" footer asks the listener for the next page.
 */
public class RoomAudienceView extends RoomBaseView {
	private static final int PAGE_SIZE = 20;

	public interface GetAudienceListListener {
		void requestAudienceList(int pageNo, int pageSize);
	}

	private View mView;
	private ListView mListView;
	private View mFooter;
	private ArrayList<User> mUsers;
	private RoomAudienceListAdapter mAdapter;
	private GetAudienceListListener mGetAudienceListListener;
	/**
	 * Number of the last page received, so the footer always requests the page after it.
	 */
	private int mPageNo;

	public RoomAudienceView(Context ctx, MessageEngine.AudienceUserClickCallbackListener audienceUserClickCallbackListener) {
		super(ctx);
		// mAdapter already exists here because the base constructor ran initView.
		mAdapter.mAudienceUserClickCallbackListener = audienceUserClickCallbackListener;
	}

	@Override
	public void initView() {
		mView = mInflater.inflate(R.layout.mshow_room_audience_view, null, false);
		mListView = (ListView) mView.findViewById(R.id.chat_audience_listview);
		mFooter = mInflater.inflate(R.layout.mshow_room_audience_listview_footer, null, false);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGetAudienceListListener != null) {
					mGetAudienceListListener.requestAudienceList(mPageNo + 1, PAGE_SIZE);
				}
			}
		});
		mListView.addFooterView(mFooter);
		// The footer is added before setAdapter, which older ListView versions require, but stays
		// hidden until a page says more follow.
		mFooter.setVisibility(View.GONE);
		mUsers = new ArrayList<User>();
		mAdapter = new RoomAudienceListAdapter(mCtx, null);
		mAdapter.setChatDataList(mUsers);
		mListView.setAdapter(mAdapter);
	}

	public void setGetAudienceListListener(GetAudienceListListener listener) {
		mGetAudienceListListener = listener;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void setMyUserId(String myUserId) {
	}

	@Override
	public void notifyCurrentView(RoomMessage msg) {
		// Every message routed to this page must be a UserListMessage, or this cast throws.
		UserListMessage userList = (UserListMessage) msg;
		// Page 1, or a page number of 0 or below, replaces the list; later pages append. For
		// example, pno 2 with 20 users grows 20 rows to 40.
		if (userList.pno <= 1) {
			mUsers.clear();
		}
		mUsers.addAll(userList.userArrayList);
		mPageNo = userList.pno;
		mFooter.setVisibility(userList.nextflag == 1 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void clearContent() {
		mUsers.clear();
		mFooter.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
}
