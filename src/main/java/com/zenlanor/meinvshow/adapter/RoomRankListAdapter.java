/*
 * Feeds a rank list view with entries from the fourth place on, showing each entry's rank number,
 * image, name and sum. Positions are shifted by three throughout, so list index position + 3 backs
 * row position.
 */
package com.zenlanor.meinvshow.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowRankItemBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RoomRankListAdapter extends BaseAdapter {

	// The first three ranks are shown elsewhere; this list starts at rank 4
	private List<ShowRankItemBean> list;

	@Override
	public int getCount() {
		// Example: 10 entries give 7 rows; 3 or fewer entries, or a null list, give none.
		return list != null && list.size() - 3 >= 0 ? list.size() - 3 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position + 3);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout params are not applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mshow_room_rank_listview_adapter, null);
			holder = new ViewHolder();
			holder.rankTextView = (TextView) convertView.findViewById(R.id.mshow_rank_sum);
			holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.mshow_rank_image);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.mshow_rank_name);
			holder.costTextView = (TextView) convertView.findViewById(R.id.mshow_rank_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShowRankItemBean bean = list.get(position + 3);
		// The rank label is position + 4 because row 0 holds list index 3, the fourth place.
		holder.rankTextView.setText(position + 4 + "");
		holder.imageView.setImageURI(Uri.parse(bean.getImage()));
		holder.nameTextView.setText(bean.getName());
		holder.costTextView.setText(bean.getSum() + "");

		return convertView;
	}

	public void setData(List<ShowRankItemBean> list) {
		// Replaces the data and redraws at once, so callers need no separate notify.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		SimpleDraweeView imageView;
		TextView rankTextView;
		TextView nameTextView;
		TextView costTextView;
	}

}
