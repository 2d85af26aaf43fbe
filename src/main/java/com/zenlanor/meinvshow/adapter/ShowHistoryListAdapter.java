/*
 * Shows a list of viewing-history entries, binding each ShowHistory to a recycled row, and has an
 * edit mode in which tapping a row toggles it in a selection set instead of opening it. getView
 * creates one ViewHolder per inflated row and rebinds it on reuse. While binding, the holder reads
 * the adapter's edit flag and selection set, and when clicked it calls back into the adapter.
 * Outside edit mode a tap goes to the listener's onItemClick; inside it, each add or remove
 * reports the new selection count through onSelectedChanged.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowHistory;
import com.zenlanor.meinvshow.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;

public class ShowHistoryListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ShowHistory> mList;
    private OnItemClickListener mListener;

    /**
     * Rows chosen while in edit mode; membership follows ShowHistory's equals and hashCode, so
     * entries that are equal by those rules count once.
     */
    private HashSet<ShowHistory> mSelectedItems;

    private boolean mEditStatus = false;
    
    public ShowHistoryListAdapter(Context ctx, ArrayList<ShowHistory> list) {
        mContext = ctx;
        mList = list;
        mSelectedItems = new HashSet<ShowHistory>();
    }
    
    /**
     * Returns the live set, not a copy, so callers see later changes and can alter it directly.
     */
    public HashSet<ShowHistory> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Reports the set's size after adding, so adding an entry that is already selected still fires
     * onSelectedChanged with an unchanged count.
     */
    void addSelectedItem(ShowHistory data) {
        mSelectedItems.add(data);
        if (mListener != null)
            mListener.onSelectedChanged(mSelectedItems.size());
    }

    void removeSelectedItem(ShowHistory data) {
        mSelectedItems.remove(data);
        if (mListener != null)
            mListener.onSelectedChanged(mSelectedItems.size());
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    public boolean isEditMode() {
        return mEditStatus;
    }

    /**
     * Clearing before notifyDataSetChanged makes every visible row rebind with its marker
     * unselected; this reset does not call onSelectedChanged.
     */
    public void enterEditMode() {
        mSelectedItems.clear();
        mEditStatus = true;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        mSelectedItems.clear();
        mEditStatus = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }



    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when there is no view to reuse; otherwise the holder stored in the
     * view's tag is rebound to the entry at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.mshow_item_lv_show_history, null);
            ViewHolder holder = new ViewHolder(convertView, this);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.fillData(mList.get(position));
        return convertView;
    }

    private final class ViewHolder implements View.OnClickListener {
        public SimpleDraweeView mILVPic;
        public TextView mTVRoomName;
        public TextView mTVDate;

        private View mLiving;
        private View mSelectView;
        private ShowHistoryListAdapter mAdapter;
        public ShowHistory data;
        private ViewHolder(View view, ShowHistoryListAdapter adapter) {
            mAdapter = adapter;
            mILVPic = (SimpleDraweeView) view.findViewById(R.id.iv_item_pic);
            mTVRoomName = (TextView) view.findViewById(R.id.tv_item_live_room_name);
            mTVDate = (TextView) view.findViewById(R.id.tv_item_date);
            mSelectView = view.findViewById(R.id.btn_select);
            mLiving = view.findViewById(R.id.iv_item_living);
            view.setOnClickListener(this);
        }

        /**
         * 填充数据.
         * 
         * @param s 数据
         */
        private void fillData(ShowHistory s) {
            data = s;
            if (mAdapter.isEditMode()) {
                // A recycled row carries the previous entry's marker state, so the marker is reset
                // from the selection set on every bind.
                mSelectView.setSelected(mAdapter.getSelectedItems().contains(data));
                mSelectView.setVisibility(View.VISIBLE);
            } else {
                mSelectView.setVisibility(View.GONE);
            }
            mILVPic.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);
            mILVPic.setImageURI(Uri.parse(s.getLogo()));
            mTVRoomName.setText(s.getRoomName());
            mTVDate.setText(DateUtil.dateToString(s.latestTimeDate, "yyyy-MM-dd HH:mm"));
            mLiving.setVisibility(s.getLiveStatus() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The marker's selected state, set in fillData from the selection set, decides whether
            // this tap removes or adds the entry.
            if (mAdapter.isEditMode()) {
                if (mSelectView.isSelected()) {
                    mAdapter.removeSelectedItem(data);
                    mSelectView.setSelected(false);
                } else {
                    mAdapter.addSelectedItem(data);
                    mSelectView.setSelected(true);
                }
            } else {
                mAdapter.performItemClick(data);
            }
        }

    }

    void performItemClick(ShowHistory data) {
        if (mListener != null)
            mListener.onItemClick(data);
    }
    
    public interface OnItemClickListener {
        public void onItemClick(ShowHistory data);
        public void onSelectedChanged(int selected);
    }
}
