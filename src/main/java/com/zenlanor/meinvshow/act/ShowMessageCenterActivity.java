/*
 * The content provider is the single source of the list: every server reply is merged into it, and
 * the adapter's list is rebuilt from it. As a result, server order and duplicates never reach the
 * screen directly. A message is identified only by user, title and push time, and read and deleted
 * are column marks. Because store skips any row that already exists, a deleted message stays
 * hidden when the server sends it again. mPushTabs is shared with the adapter by reference, so it
 * is cleared and refilled in place.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.MessageCenterAdapter;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.PushTab;
import com.zenlanor.meinvshow.db.PushTabProvider;
import com.zenlanor.meinvshow.parser.MsgCenterParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息中心: the messages of the push list, kept in PushTabProvider per user, so that the read
 * and deleted marks stay. The list shows the stored rows at once, then pages through
 * RequestBuilder.getListPush and stores the messages it has not seen. A tap marks the message
 * read and opens MessageDetailActivity; the edit mode checks rows to delete.
 */
public class ShowMessageCenterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** pushType of the rows read from the push list */
	private static final long PUSH_TYPE_LIST = 1;
	/**
	 * A reply with at least this many messages counts as a full page and triggers a request for
	 * the next one; fewer ends the chain.
	 */
	private static final int PAGE_SIZE = 10;

	private ListView mListView;
	private NormalEmptyView mEmptyView;
	private TextView mBtnEdit;
	private View mController;
	private MessageCenterAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it is only ever changed in place, never
	 * replaced.
	 */
	private List<PushTab> mPushTabs = new ArrayList<PushTab>();
	/**
	 * In delete mode a tap toggles the row's check instead of opening the message.
	 */
	private boolean mDeleteMode;
	/**
	 * Empty when no user is signed in; every signed-out session then reads and writes the same
	 * rows.
	 */
	private String mUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_message_center);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mBtnEdit = (TextView) findViewById(R.id.btn_edit);
		mBtnEdit.setOnClickListener(this);
		mController = findViewById(R.id.list_controller);
		findViewById(R.id.choice_all).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.message_list);
		mEmptyView = (NormalEmptyView) findViewById(R.id.empty_view);
		mEmptyView.setOnClickListener(this);
		mListView.setEmptyView(mEmptyView);
		mAdapter = new MessageCenterAdapter(this);
		mAdapter.setData(mPushTabs);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		PPUserBean user = PPUtil.getLoginedUser();
		mUsername = user == null || user.getUsername() == null ? "" : user.getUsername();
		// Stored rows appear before the network answers, so earlier messages show while the first
		// page loads.
		showStored();
		// The empty view uses type 1 while loading, 2 after a failed request and 3 once the last
		// page has arrived.
		mEmptyView.setEmptyType(1);
		loadPage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter2.onPageStart(this, "消息中心页", null);
	}

	/** Asks for one page of the push list; a full page asks for the next. */
	private void loadPage(final int page) {
		RequestManager.requestData(RequestBuilder.getListPush(page, "SHOW", null, null),
				new RequestManager.DataLoadListener() {
					@Override
					public void onCacheLoaded(String content) {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						List<PushTab> tabs = MsgCenterParser.createFromJSON(content, mUsername, PUSH_TYPE_LIST);
						// store skips messages already stored, so a page that overlaps earlier
						// loads adds nothing.
						for (PushTab tab : tabs) {
							store(tab);
						}
						// Re-read after every page, so new rows take their place in time order
						// among the older ones.
						showStored();
						// Example: page 1 with 10 messages asks for page 2, and page 2 with 4
						// messages stops the chain and sets type 3. A failure on any page also
						// stops it.
						if (tabs.size() >= PAGE_SIZE) {
							loadPage(page + 1);
						} else {
							mEmptyView.setEmptyType(3);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						UIHelper.toast(ShowMessageCenterActivity.this, error);
						mEmptyView.setEmptyType(2);
					}
				}, 504);
	}

	/** The row of a message of this user: by title and time. */
	private static final String ROW = PushTabProvider.Columns.username + " = ? AND "
			+ PushTabProvider.Columns.messageTitle + " = ? AND " + PushTabProvider.Columns.pushTime + " = ?";

	/**
	 * The arguments follow the placeholder order of ROW: user, title, time. store and mark share
	 * them, so a mark reaches exactly the row that store inserted.
	 */
	private String[] rowArgs(PushTab tab) {
		return new String[] { mUsername, tab.getMessageTitle(), tab.getPushTime() };
	}

	/** Stores a message not seen before, unread. */
	private void store(PushTab tab) {
		ContentResolver resolver = getContentResolver();
		// Only _ID is projected, because the query just tests whether the row exists.
		Cursor c = resolver.query(PushTabProvider.CONTENT_URI, new String[] { PushTabProvider.Columns._ID }, ROW,
				rowArgs(tab), null);
		try {
			// An existing row returns early and keeps its read and deleted marks; the finally
			// block still closes the cursor.
			if (c != null && c.moveToFirst()) {
				return;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put(PushTabProvider.Columns.username, mUsername);
		values.put(PushTabProvider.Columns.messageTitle, tab.getMessageTitle());
		values.put(PushTabProvider.Columns.messageDetail, tab.getMessageDetail());
		values.put(PushTabProvider.Columns.pushTime, tab.getPushTime());
		// The push type comes from the constant, not from the tab.
		values.put(PushTabProvider.Columns.pushType, String.valueOf(PUSH_TYPE_LIST));
		values.put(PushTabProvider.Columns.reader, tab.getReader());
		// New rows start undeleted, so showStored lists them; reader is copied from the parsed
		// tab.
		values.put(PushTabProvider.Columns.isDelete, "0");
		resolver.insert(PushTabProvider.CONTENT_URI, values);
	}

	/** Shows this user's stored messages that are not deleted, the newest first. */
	private void showStored() {
		// pushTime is stored as text, so it is cast to sort by number; as text, "9" would sort
		// above "10".
		Cursor c = getContentResolver().query(PushTabProvider.CONTENT_URI, new String[] {
				PushTabProvider.Columns.messageTitle, PushTabProvider.Columns.messageDetail,
				PushTabProvider.Columns.pushTime, PushTabProvider.Columns.reader },
				PushTabProvider.Columns.username + " = ? AND " + PushTabProvider.Columns.isDelete + " = ?",
				new String[] { mUsername, "0" }, "CAST(" + PushTabProvider.Columns.pushTime + " AS INTEGER) DESC");
		// Cleared before filling, so a null cursor leaves an empty list and the empty view
		// appears.
		mPushTabs.clear();
		if (c != null) {
			while (c.moveToNext()) {
				PushTab tab = new PushTab();
				// Column indexes follow the projection order: title, detail, time, reader.
				tab.setMessageTitle(c.getString(0));
				tab.setMessageDetail(c.getString(1));
				tab.setPushTime(c.getString(2));
				tab.setReader(c.getString(3));
				mPushTabs.add(tab);
			}
			c.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void mark(PushTab tab, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Matches rows by user, title and time rather than _ID, because tabs rebuilt from the
		// store carry no id.
		getContentResolver().update(PushTabProvider.CONTENT_URI, values, ROW, rowArgs(tab));
	}

	private void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
		// Entering or leaving the mode clears every check, so checks never carry over from one
		// edit to the next.
		for (PushTab tab : mPushTabs) {
			tab.setChecked(false);
		}
		mBtnEdit.setText(deleteMode ? "完成" : "编辑");
		mController.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		mAdapter.setDeleteMode(deleteMode);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PushTab tab = (PushTab) mAdapter.getItem(position);
		if (mDeleteMode) {
			// The toggle only changes the tab in memory; nothing is written until delete is
			// pressed.
			tab.setChecked(!tab.isChecked());
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Only an unread row is written, so reopening a read message triggers no update.
		if (!"1".equals(tab.getReader())) {
			tab.setReader("1");
			mark(tab, PushTabProvider.Columns.reader, "1");
			mAdapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(this, MessageDetailActivity.class);
		intent.putExtra(MessageDetailActivity.MESSAGE_DETAIL_STRING, tab.getMessageDetail());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_edit) {
			setDeleteMode(!mDeleteMode);
		} else if (id == R.id.choice_all) {
			for (PushTab tab : mPushTabs) {
				tab.setChecked(true);
			}
			mAdapter.notifyDataSetChanged();
		} else if (id == R.id.delete) {
			// The explicit iterator allows removal while looping; removing inside a for-each loop
			// would throw ConcurrentModificationException.
			for (Iterator<PushTab> it = mPushTabs.iterator(); it.hasNext();) {
				PushTab tab = it.next();
				if (tab.isChecked()) {
					// The row is only marked deleted, so a later store finds it and does not
					// insert it again.
					mark(tab, PushTabProvider.Columns.isDelete, "1");
					it.remove();
				}
			}
			setDeleteMode(false);
		} else if (id == R.id.empty_view) {
			// Tapping the empty view restarts paging from the first page.
			mEmptyView.setEmptyType(1);
			loadPage(1);
		}
	}
}
