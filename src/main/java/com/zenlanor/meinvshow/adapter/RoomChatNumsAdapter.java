/*
 * Lists the gift quantity choices of ShowGiftPopupWindow as selectable text rows, reusing the
 * contact row layout. getView binds each NumItem's text and selected flag to a recycled TextView
 * and tags the view with the item, and the adapter's own onClick reads that tag and passes the
 * item to the registered ItemSelectListener.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.view.ShowGiftPopupWindow;

import java.util.ArrayList;

public class RoomChatNumsAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<ShowGiftPopupWindow.NumItem> datalist = new ArrayList<ShowGiftPopupWindow.NumItem>();

	private LayoutInflater mInflater;

	public RoomChatNumsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list as is and does not refresh the list view.
	 */
	public void setChatDataList(ArrayList<ShowGiftPopupWindow.NumItem> datalist) {
		this.datalist = datalist;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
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

		// Cleared first because a recycled row may still show the selection of an earlier item.
		holder.mContactTextView.setSelected(false);
		holder.mContactTextView.setText(datalist.get(position).text);
		holder.mContactTextView.setTag(datalist.get(position));
		if (datalist.get(position).isSelected) {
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
		// Taps before a listener is set are dropped; selection state itself is not changed here.
		ShowGiftPopupWindow.NumItem item = (ShowGiftPopupWindow.NumItem) v.getTag();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemSelect(item);
		}
	}

	class ViewHolder {

		TextView mContactTextView;
	}

	public interface ItemSelectListener {
		public void onItemSelect(ShowGiftPopupWindow.NumItem item);
	}

}
