/*
 * Lays a flat data list out as a grid for a list-style view: each adapter position is one row, a
 * horizontal LinearLayout holding getRowNum() child views side by side. Subclasses supply the
 * list, build one child view and fill it with an item. getCount turns the list size into a row
 * count, and getView maps each slot in a row back to a list index. A recycled row keeps the
 * children it was built with, so getRowNum() must return the same value for the adapter's whole
 * life, or getChildAt(i) can return null.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/** 
 * 抽象的支持多列显示的Adapter<br/>
 *  
 * 
 * @param <T>
 *            数据列表的类型
 */

public abstract class BaseMutiRowAdapter<T extends List> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context context;

    public BaseMutiRowAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /** 
     * 返回数据列表
     * 
     * @return
     */
    abstract protected T getDataList();

    /** 
     * 用新的数据填充子界面
     * 
     * @param v
     * @param object
     */
    protected abstract void data2ChildItemView(View v, Object object);

    /** 
     * 获得子界面的View
     * 
     * @param position
     * @return
     */
    protected abstract View getChildItemView(int position);

    /** 
     * 每行的列数,用于控制在GridView中显示的行数 *
     * 
     * @return
     */
    abstract protected int getRowNum();

    /**
     * Rounds up: with 7 items and 3 per row, (7 - 1) / 3 + 1 = 3 rows. A null or empty list gives
     * 0, and a getRowNum() of 0 would divide by zero.
     */
    public final int getCount() {
        return getDataList() == null || getDataList().size() == 0 ? 0 : (getDataList().size() - 1) / getRowNum() + 1;
    }

    public final Object getItem(int position) {
        return getDataList().get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;

        // 初始化
        if (convertView == null) {
            // Children are created only for a new row; a recycled convertView already holds its
            // children and is only refilled below.
            layout = new LinearLayout(context);
            layout.setClickable(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            params.gravity = Gravity.CENTER;
            // Equal weight splits the row width evenly between the columns.
            params.weight = 1;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < getRowNum(); i++) {
                View child = this.getChildItemView(position);
                layout.addView(child, params);
            }
        }

        // 填充数据
        for (int i = 0; i < getRowNum(); i++) {
            // Row 2 with 3 columns covers list indices 6, 7 and 8.
            int entityIndex = getRowNum() * position + i;
            // Slots past the end of the list or holding null are made INVISIBLE rather than GONE,
            // so they keep their width; with 7 items the last row shows only index 6 and two blank
            // cells.
            if (entityIndex >= getDataList().size() || getDataList().get(entityIndex) == null) {
                layout.getChildAt(i).setVisibility(View.INVISIBLE);
                continue;
            }
            Object item = getDataList().get(getRowNum() * position + i);
            this.data2ChildItemView(layout.getChildAt(i), item);
            layout.getChildAt(i).setVisibility(View.VISIBLE);
        }

        return layout;
    }

}
