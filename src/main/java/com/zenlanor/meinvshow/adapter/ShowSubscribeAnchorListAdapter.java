/*
 * Lists subscribed anchors, binding each ShowMySubBean to a recycled row with a head photo,
 * nickname, live marker and a level image looked up by name. An edit flag, toggled by
 * enterEditMode and exitEditMode, decides whether each row's cancel button is shown, and
 * notifyDataSetChanged makes the visible rows rebind to apply it. Tapping the cancel button passes
 * the row's bean and position to the OnWantCancelSubscribeListener; the adapter itself removes
 * nothing.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowMySubBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ShowSubscribeAnchorListAdapter extends BaseAdapter {
    /**
     * Read once from the context so each bind can resolve level drawables by name.
     */
    private final String packageName;
    private Context mContext;
    private ArrayList<ShowMySubBean> mList;
    private boolean mEditStatus = false;

    private OnWantCancelSubscribeListener mListener;

    public ShowSubscribeAnchorListAdapter(Context ctx, ArrayList<ShowMySubBean> list) {
        mContext = ctx;
        packageName = mContext.getPackageName();
        mList = list;
    }

    public static interface OnWantCancelSubscribeListener {
        public void onWantCancelSubscribe(ShowMySubBean data, int position);
    }

    public boolean isEditMode() {
        return mEditStatus;
    }

    public void enterEditMode() {
        mEditStatus = true;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        mEditStatus = false;
        notifyDataSetChanged();
    }

    public void setOnWantCancelSubscribeListener(OnWantCancelSubscribeListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.mshow_item_lv_show_subscrib_anchor, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.fillData(mList.get(position), position);
        return convertView;
    }

    private final class ViewHolder implements View.OnClickListener {
        SimpleDraweeView mCIVHeadPhoto;
        Button mBtnCancelSub;
        TextView mTVNickname;
        ImageView mMasterLevel;
        ShowMySubBean mData;
        ImageView mLiving;

        /**
         * Position at the last bind, updated on every reuse so the cancel callback reports the row
         * currently shown.
         */
        private int mPosition;

        private ViewHolder(View view) {
            mCIVHeadPhoto = (SimpleDraweeView) view.findViewById(R.id.iv_item_anchor_head_photo);
            // The placeholder is set once here because the holder lives as long as its row view
            // and every entry uses the same default.
            mCIVHeadPhoto.getHierarchy().setPlaceholderImage(R.drawable.mshow_img_show_subscribe_list_default_head_photo);
            mTVNickname = (TextView) view.findViewById(R.id.tv_item_anchor_name);
            mMasterLevel = (ImageView) view.findViewById(R.id.iv_item_level);
            mLiving = (ImageView) view.findViewById(R.id.iv_item_living);
            mBtnCancelSub = (Button) view.findViewById(R.id.btn_item_cancel_sub);
            mBtnCancelSub.setOnClickListener(this);
        }

        /**
         * 填充数据.
         * 
         * @param s 数据
         */
        private void fillData(ShowMySubBean s, int position) {
            mData = s;
            mPosition = position;
            mCIVHeadPhoto.setImageURI(Uri.parse(s.userImg));
            mTVNickname.setText(s.nickName);
            // Shown only in edit mode. This button carries the only click listener in the row, so
            // outside edit mode the holder reacts to no taps.
            mBtnCancelSub.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
            mLiving.setVisibility(s.isLive ? View.VISIBLE : View.INVISIBLE);
            // Builds a drawable name such as room_masterlevel_3 for level 3. getIdentifier returns
            // 0 when no such drawable exists, and the image is then left as it was.
            int id = mMasterLevel.getResources().getIdentifier("room_masterlevel_" + s.masterLevel, "drawable", packageName);
            if (id > 0) {
                mMasterLevel.setImageResource(id);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null)
                mListener.onWantCancelSubscribe(mData, mPosition);
        }

    }

}
