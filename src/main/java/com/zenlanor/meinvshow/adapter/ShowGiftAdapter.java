/*
 * Shows one page of gifts with icon, name and price, and lets the user pick one. A tap marks the
 * matching gift as selected in this page's list, clears the rest, publishes the choice through
 * static fields of ShowGiftPopupWindow and ShowRoomActivity together with this adapter's page
 * number, tells the onItemSelectListener, and redraws so the highlight follows the flags. The page
 * number recorded on a tap is whatever setPageNum last set, 0 by default.
 */
package com.zenlanor.meinvshow.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.act.ShowRoomActivity;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.meinvshow.view.ShowGiftPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ShowGiftAdapter extends BaseAdapter {
	List<ShowGiftBean> list = new ArrayList<ShowGiftBean>();
	Activity context;
	private onItemSelectListener mOnItemSelectListener;
	private int pageNum = 0;

	public List<ShowGiftBean> getList() {
		return list;
	}

	public void setList(List<ShowGiftBean> list) {
		this.list = list;
	}

	public ShowGiftAdapter(Activity context) {

		this.context = context;

	}

	public void setOnItemSelectListener(onItemSelectListener onItemSelectListener) {
		mOnItemSelectListener = onItemSelectListener;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ShowGiftBean bean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mshow_item_gift, null);
			holder = new ViewHolder();
			holder.iv_icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.giftItemLayout = (LinearLayout) convertView.findViewById(R.id.gift_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Entries with an empty gift id are not bound at all and get no click handler from this
		// call.
		if (!TextUtils.isEmpty(bean.getGiftId())) {
			holder.giftItemLayout.setTag(bean);
			holder.tv_name.setText(bean.getGiftName());
			holder.tv_price.setText("乐币:" + bean.getGiftPrice());
			holder.iv_icon.getHierarchy().setPlaceholderImage(R.drawable.mshow_transparent);
			holder.iv_icon.setAspectRatio(1.0F);
			holder.iv_icon.setImageURI(Uri.parse(bean.getGiftIcon()));
			// The highlight comes from the bean's selected flag, so a redraw after any flag change
			// is needed to show it.
			if (((ShowGiftBean) holder.giftItemLayout.getTag()).isSelected()) {
				holder.giftItemLayout.setSelected(true);
			} else {
				holder.giftItemLayout.setSelected(false);
			}
			holder.giftItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowGiftBean showGift = (ShowGiftBean) v.getTag();
					ShowGiftPopupWindow.mSelectedGift = showGift;
					// Matches by id rather than by reference, so every entry sharing the tapped id
					// is selected and all others are cleared.
					for (ShowGiftBean bean : list) {
						if (!TextUtils.isEmpty(bean.getGiftId()) && bean.getGiftId().equals(showGift.getGiftId())) {
							bean.setSelected(true);
						} else {
							bean.setSelected(false);
						}
					}
					// These static fields are shared by every instance, so the last tap on any
					// page wins.
					ShowRoomActivity.mGiftSelectedPageNum = pageNum;
					ShowRoomActivity.mSelectedGiftId = showGift.getGiftId();
					if (mOnItemSelectListener != null) {
						mOnItemSelectListener.onItemSelected();
					}
					// Redraws after the listener runs so every row picks up its new selected flag.
					notifyDataSetChanged();
				}
			});
		}

		return convertView;

	}

	/**
	 * Clears the flags of this page only; the static selection fields set on a tap are left as
	 * they are.
	 */
	public void resetDataSelectedStatus() {
		for (ShowGiftBean bean : list) {
			bean.setSelected(false);
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		LinearLayout giftItemLayout;
		SimpleDraweeView iv_icon;
		TextView tv_name;
		TextView tv_price;

	}

	public interface onItemSelectListener {
		public void onItemSelected();
	}

}
