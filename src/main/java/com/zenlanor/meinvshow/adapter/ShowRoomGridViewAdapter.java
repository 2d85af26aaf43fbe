/*
 * Lays out show rooms two per row, so row n shows the rooms at indices 2n and 2n+1 of the backing
 * list. getCount rounds half the list size up, and getView picks the pair for a row and hands it
 * to the row's ViewHolder. The holder binds both cells, hides the right cell when the list length
 * is odd, and forwards cell taps to the OnItemClickListener. When a context name has been set,
 * taps on the first ten rooms also log a statistics event with the room's one-based place in the
 * list.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowRoomBean;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Locale;

public class ShowRoomGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ShowRoomBean> mList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Event name for the click statistics; while it is null or empty, no event is sent.
     */
    private String mContextName;
    private String mColor;

    public ShowRoomGridViewAdapter(Context ctx, ArrayList<ShowRoomBean> list) {
        mContext = ctx;
        mList = list;
    }

    public ShowRoomGridViewAdapter(Context ctx, ArrayList<ShowRoomBean> list,String color) {
        mContext = ctx;
        mList = list;
        mColor=color;
    }

    public void setContextName(String contextName) {
        mContextName = contextName;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public int getCount() {
        // Rounds size/2 up: 5 rooms give 2.5+0.5=3.0, so 3 rows; 4 rooms give 2.0+0.5=2.5, which
        // truncates to 2.
        return (int) (mList.size() * 1.0f / 2 + 0.5);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.mshow_item_lv_show_room, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Left and right indices of this row's pair; for position 2 these are 4 and 5, and the
        // right one is dropped when it is past the end of the list.
        int orderleft = position * 2;
        int orderright = position * 2 + 1;
        ShowRoomBean bean1 = mList.get(orderleft);
        ShowRoomBean bean2 = null;
        if (orderright < mList.size()) {
            bean2 = mList.get(orderright);
        }

        // The left index is passed so that click statistics can derive each cell's place in the
        // list.
        holder.fillData(bean1, bean2, position * 2);
        return convertView;
    }

    private final class ViewHolder implements View.OnClickListener {
        public SimpleDraweeView ivPic1;
        public SimpleDraweeView ivPic2;

        public TextView tvNickName1;
        public TextView tvNickName2;

        
        public TextView tagName1;
        public TextView tagName2;

        public TextView tvUserCount1;
        public TextView tvUserCount2;

        public View vLeftView;
        public View vRightView;
        private View vFlagLiving1;
        private View vFlagLiving2;
        private final ImageView ivHP1;
        private final ImageView ivHP2;

        private ShowRoomBean mBean1;
        private ShowRoomBean mBean2;
        private int position;

        public ViewHolder(View view) {
            ivPic1 = (SimpleDraweeView) view.findViewById(R.id.iv_item_cover1);
            ivPic2 = (SimpleDraweeView) view.findViewById(R.id.iv_item_cover2);
            tvNickName1 = (TextView) view.findViewById(R.id.tv_item_anchor_name1);
            tvNickName2 = (TextView) view.findViewById(R.id.tv_item_anchor_name2);
            tvUserCount1 = (TextView) view.findViewById(R.id.tv_item_show_online_count1);
            tvUserCount2 = (TextView) view.findViewById(R.id.tv_item_show_online_count2);
            vLeftView = view.findViewById(R.id.v_item_show_room_left);
            vRightView = view.findViewById(R.id.v_item_show_room_right);
            vFlagLiving1 = view.findViewById(R.id.v_item_show_flag_living1);
            vFlagLiving2 = view.findViewById(R.id.v_item_show_flag_living2);
            ivHP1 = (ImageView) view.findViewById(R.id.iv_item_hp1);
            ivHP2 = (ImageView) view.findViewById(R.id.iv_item_hp2);
            tagName1 = (TextView) view.findViewById(R.id.tv_item_anchor_type1);
            tagName2 = (TextView) view.findViewById(R.id.tv_item_anchor_type2);

        }

        /**
         * Stores the pair and the left index so onClick can report the tapped bean and its place;
         * bean1 is always present because getView reads it from an index below the list size.
         */
        public void fillData(ShowRoomBean bean1, ShowRoomBean bean2, int pos) {
            position = pos;
            mBean1 = bean1;
            mBean2 = bean2;
            ivPic1.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);
            ivPic1.setImageURI(Uri.parse(bean1.picUrl));

            tvNickName1.setText(bean1.nickName == null ? "" : bean1.nickName);
            tvUserCount1.setText(adjustUserCountDisplay(bean1.userCount));
            vLeftView.setOnClickListener(this);

            // Visibility is set both ways on each bind because the row view may have shown a
            // different room before.
            vFlagLiving1.setVisibility(bean1.isLiving ? View.VISIBLE : View.GONE);
            tagName1.setText(bean1.tagName==null?"":bean1.tagName);

            // INVISIBLE rather than GONE keeps the empty right cell's space in the layout. A click
            // listener from an earlier bind stays attached, but onClick ignores the tap because
            // mBean2 is null.
            if (bean2 == null) {
                vRightView.setVisibility(View.INVISIBLE);
                tvNickName2.setVisibility(View.INVISIBLE);
            } else {
                vRightView.setVisibility(View.VISIBLE);
                tvNickName2.setVisibility(View.VISIBLE);
                ivPic2.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);
                ivPic2.setImageURI(Uri.parse(bean2.picUrl));

                tvNickName2.setText(bean2.nickName);

                tvUserCount2.setText(adjustUserCountDisplay(bean2.userCount));
                vRightView.setOnClickListener(this);

                vFlagLiving2.setVisibility(bean2.isLiving ? View.VISIBLE : View.GONE);
                tagName2.setText(bean2.tagName==null?"":bean2.tagName);
            }
        }

        /**
         * Counts from 10000 up are shown in units of 万 with one decimal: 12345 becomes 1.2345,
         * which formats as 1.2万; 9999 stays 9999.
         */
        private String adjustUserCountDisplay(long userCount) {
            return userCount >= 10000 ? new StringBuilder(String.format(Locale.CHINA, "%.1f", userCount / 10000.0d)).append("万").toString() : userCount + "";
        }

        @Override
        public void onClick(View v) {
            // Identity comparison picks the tapped cell; without a listener nothing happens.
            if (vLeftView == v) {
                if (mBean1 != null && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mBean1);

                    if (!TextUtils.isEmpty(mContextName)) {
                    	//在此添加BI统计
                    	if(position<10){
                    		ShowBIHelper.beginSetEvent(mContextName).addParam("具体位置", (position+1) + "").end();
    					}
                    }
                }
            } else if (vRightView == v) {
                if (mBean2 != null && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mBean2);

                    if (!TextUtils.isEmpty(mContextName)) {
                    	//在此添加BI统计
                    	if(position<10){
                    		ShowBIHelper.beginSetEvent(mContextName).addParam("具体位置", (position+2) + "").end();
    					}
                    }
                }
            }
        }
    }

    /**
     * Receives the room behind a tapped cell, whether left or right.
     */
    public interface OnItemClickListener {
        public void onItemClick(ShowRoomBean bean);
    }
}
