/*
 * Grid adapter for one emoticon page. getView reuses a recycled cell or inflates a new one, then
 * sets the FaceText's image and uses its text as the content description. getItem returns the
 * FaceText, so a click handler can recover the emoticon from the position.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.chat.FaceText;

import java.util.List;

/**
 * One page of the emoticon panel: each emoticon's image; the item is its FaceText.
 */
public class RoomEmoteAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FaceText> mFaces;

	public RoomEmoteAdapter(Context context, List<FaceText> faces) {
		mInflater = LayoutInflater.from(context);
		mFaces = faces;
	}

	@Override
	public int getCount() {
		return mFaces.size();
	}

	@Override
	public Object getItem(int position) {
		return mFaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the list carries no ids of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is fully rebound below, so no image from an earlier face remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mshow_room_item_face_text, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.v_face_text);
		face.setImageResource(mFaces.get(position).resId);
		// The emoticon's text becomes the description that accessibility services read out.
		face.setContentDescription(mFaces.get(position).text);
		return convertView;
	}
}
