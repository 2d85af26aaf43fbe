/*
 * Backs the message center list: each row shows one PushTab's title, push time, read state and
 * selection checkbox. setData stores the caller's list itself rather than a copy, and
 * setDeleteMode only sets a flag. Neither calls notifyDataSetChanged, so the caller must do so
 * before the change appears. getView reuses rows through a ViewHolder kept in the view's tag, and
 * bindData resets every styled property on each bind.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.lib173.animation.ShaderAnimLayout;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.PushTab;
import com.zenlanor.meinvshow.util.PhoneUtils;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
	private Context context;
	private List<PushTab> pushTabs;
	/**
	 * When true, rows show the checkbox in place of the read icon.
	 */
	private boolean isDeleteMode;

	public MessageCenterAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<PushTab> pushTabs) {
		this.pushTabs = pushTabs;
	}
	public List<PushTab> getData() {
		return pushTabs;
	}

	@Override
	public int getCount() {

		// A list that was never set counts as empty; getItem and getView have no such guard.
		return pushTabs == null ? 0 : pushTabs.size();
	}

	@Override
	public Object getItem(int position) {

		return pushTabs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.mshow_message_center_list_item, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row carries the holder set when it was inflated, so findViewById runs
			// only once per row view.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindData(viewHolder, pushTabs.get(position), position);
		return convertView;
	}

	private void bindData(ViewHolder viewHolder, PushTab pushTab, int position) {
		// Only the last row swaps its item divider for the footer divider; with 5 messages,
		// position 4 gets the footer.
		if (pushTabs.size() - 1 == position) {
			viewHolder.item_divider.setVisibility(View.GONE);
			viewHolder.footer_divider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.item_divider.setVisibility(View.VISIBLE);
			viewHolder.footer_divider.setVisibility(View.GONE);
		}
		viewHolder.tvTitleContent.setText(pushTab.getMessageTitle());

		viewHolder.tvPushTime
				.setText(PhoneUtils.timeStamp2Date(pushTab.getPushTime()));
		// The reader field is a numeric string. Any value above 0 counts as read and greys the
		// title, and a non-numeric value throws NumberFormatException.
		if (Integer.valueOf(pushTab.getReader()).intValue() > 0) {
			viewHolder.ivRead
					.setBackgroundResource(R.drawable.mshow_icon_message_read);
			viewHolder.tvTitleContent.setTextColor(Color.parseColor("#7e7e7e"));
		} else {
			viewHolder.ivRead
					.setBackgroundResource(R.drawable.mshow_icon_message_unread);
			viewHolder.tvTitleContent.setTextColor(Color.parseColor("#383838"));
		}
		if (isDeleteMode) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.ivRead.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.ivRead.setVisibility(View.VISIBLE);
		}
		// Check state comes from the PushTab, not the CheckBox, so a recycled row shows the state
		// of the message it now holds.
		if (pushTab.isChecked()) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
	}

	private ViewHolder createViewHolder(View base) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.checkBox = (CheckBox) base.findViewById(R.id.checkbox);
		viewHolder.ivRead = (ImageView) base.findViewById(R.id.iv_read);
		viewHolder.tvTitleContent = (TextView) base
				.findViewById(R.id.title_content);
		viewHolder.tvPushTime = (TextView) base.findViewById(R.id.push_time);
		viewHolder.button = (Button) base.findViewById(R.id.delConBtn);
		viewHolder.layout = (ShaderAnimLayout) base.findViewById(R.id.shader);
		viewHolder.item_divider = base.findViewById(R.id.item_divider);
		viewHolder.footer_divider = base.findViewById(R.id.item_footer_divider);
		return viewHolder;
	}
	public void setDeleteMode(boolean deleteMode) {
		isDeleteMode = deleteMode;
	}

	public static class ViewHolder {
		CheckBox checkBox;
		ImageView ivRead;
		TextView tvTitleContent;
		TextView tvPushTime;
		/**
		 * button and layout are public and are not set in bindData.
		 */
		public Button button;
		public ShaderAnimLayout layout;
		View item_divider;
		View footer_divider;
	}
}
