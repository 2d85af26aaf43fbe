/*
 * Feeds suggestion rows to the account input, one string from mList per row. The filter ignores
 * the typed text and returns the whole list, so whatever code fills mList decides exactly what is
 * shown. Publishing a result only refreshes the rows.
 */
package com.zenlanor.platformsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zenlanor.platformsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号输入框的邮箱后缀提示; mList 由 UserNameTextWatcher 填充, 过滤时原样给出
 */
public class EmailAdapter extends BaseAdapter implements Filterable {
	/**
	 * The list is public and mutable. Rows reflect a change only after notifyDataSetChanged runs,
	 * for example through the filter's publishResults.
	 */
	public List<String> mList = new ArrayList<String>();
	private Context mContext;

	public EmailAdapter(Context context) {
		mContext = context;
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
		// A recycled row view is reused and only its text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.passport_suggestlist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.passport_suggestlist_text)).setText(mList.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The constraint is not used here, and values holds the live list itself rather
				// than a copy.
				results.values = mList;
				results.count = mList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}
		};
	}
}
