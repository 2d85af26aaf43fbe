/*
 * Lists chat contacts as selectable nickname rows and reports taps to an ItemSelectListener.
 * getView reuses rows through a ViewHolder, tags each TextView with its ChatContact, and routes
 * every tap to the adapter's own onClick, which reads that tag and hands the contact to the
 * listener.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ChatContact;

import java.util.ArrayList;

public class RoomChatContactAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<ChatContact> mContactDataList = new ArrayList<ChatContact>();
	private LayoutInflater mInflater;

	public RoomChatContactAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setChatDataList(ArrayList<ChatContact> chatContactList) {
		mContactDataList = chatContactList;
	}

	@Override
	public int getCount() {
		return mContactDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mshow_room_contact_adapter, null);
			holder = new ViewHolder();
			holder.mContactTextView = (TextView) convertView.findViewById(R.id.chat_contact_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep their previous selected state, so it is cleared before applying this
		// contact's isSelected flag.
		holder.mContactTextView.setSelected(false);
		holder.mContactTextView.setTag(mContactDataList.get(position));
		// Nicknames are parsed as HTML, so markup in a name is rendered rather than shown
		// literally.
		holder.mContactTextView.setText(Html.fromHtml(mContactDataList.get(position).nickName));
		if (mContactDataList.get(position).isSelected) {
			holder.mContactTextView.setSelected(true);
		}
		holder.mContactTextView.setOnClickListener(this);
		return convertView;
	}

	private ItemSelectListener mItemSelectListener;

	public void setItemSelectListener(ItemSelectListener ttemSelectListener) {
		mItemSelectListener = ttemSelectListener;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView identifies which contact was tapped; with no listener the tap is
		// ignored.
		ChatContact item = (ChatContact) v.getTag();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemSelect(item);
		}
	}

	class ViewHolder {

		TextView mContactTextView;
	}

	public interface ItemSelectListener {
		public void onItemSelect(ChatContact item);
	}

}
