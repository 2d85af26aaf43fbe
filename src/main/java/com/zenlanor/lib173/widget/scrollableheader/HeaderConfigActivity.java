/*
 * Copies the two header lists from the intent into mSelected and mUnSelected and binds each to a
 * grid. A tapped item moves to the end of the other list. Both adapters wrap these live lists, so
 * both are notified after every move. The ok button writes the chosen order to preferences only
 * when a key was passed, then finishes. Leaving any other way saves nothing.
 */
package com.zenlanor.lib173.widget.scrollableheader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑栏目: the headers chosen for a ScrollableHeader and the others. A tap moves a header from
 * one list to the other; the ok button saves the chosen ones, in their order, under the page's
 * key, as ScrollableHeader reads them back (sp_name_header_config, key + "Id" and key + "Title",
 * each entry followed by a comma; the header with id -1 is never stored).
 */
public class HeaderConfigActivity extends Activity implements View.OnClickListener {
	private final List<HeaderObject> mSelected = new ArrayList<HeaderObject>();
	private final List<HeaderObject> mUnSelected = new ArrayList<HeaderObject>();
	private String mPrefKey;
	private HeaderAdapter mSelectedAdapter;
	private HeaderAdapter mUnSelectedAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_config);
		// A missing extra leaves its list empty. The unchecked cast relies on the caller having
		// put List<HeaderObject> values.
		List<HeaderObject> selected = (List<HeaderObject>) getIntent().getSerializableExtra("extra_header_selected");
		List<HeaderObject> unSelected = (List<HeaderObject>) getIntent().getSerializableExtra("extra_header_unselected");
		if (selected != null) {
			mSelected.addAll(selected);
		}
		if (unSelected != null) {
			mUnSelected.addAll(unSelected);
		}
		mPrefKey = getIntent().getStringExtra("extra_header_prefkey");
		mSelectedAdapter = new HeaderAdapter(mSelected);
		mUnSelectedAdapter = new HeaderAdapter(mUnSelected);
		// Both grids share the same listener code with from and to swapped, so a tap always moves
		// the item toward the other grid.
		bind((GridView) findViewById(R.id.dgv_selected), mSelectedAdapter, mSelected, mUnSelected);
		bind((GridView) findViewById(R.id.dgv_unselected), mUnSelectedAdapter, mUnSelected, mSelected);
		findViewById(R.id.iv_header_ok).setOnClickListener(this);
	}

	private void bind(GridView grid, HeaderAdapter adapter, final List<HeaderObject> from, final List<HeaderObject> to) {
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes from directly because the grid's adapter wraps that same list.
				// For example, with selected [-1, 5], tapping 5 moves it because the size is 2.
				// That leaves [-1], and its one header is blocked both as fixed and as the last.
				HeaderObject header = from.get(position);
				// the fixed header (-1) and the last chosen one stay
				if ("-1".equals(header.getHeaderId()) || (from == mSelected && from.size() <= 1)) {
					return;
				}
				// The item is appended, so the saved order is the initial order followed by the
				// order of the taps.
				to.add(from.remove(position));
				mSelectedAdapter.notifyDataSetChanged();
				mUnSelectedAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Without a key nothing is stored, but the screen still closes.
		if (!TextUtils.isEmpty(mPrefKey)) {
			StringBuilder ids = new StringBuilder();
			StringBuilder titles = new StringBuilder();
			for (HeaderObject ho : mSelected) {
				if (!"-1".equals(ho.getHeaderId())) {
					// Every entry ends with a comma, so chosen ids 5 and 8 store "5,8,", and the
					// titles follow the same order.
					ids.append(ho.getHeaderId()).append(",");
					titles.append(ho.getHeaderTitle()).append(",");
				}
			}
			SharedPreferences prefs = SharedPreferenceManager.getSharedPreferences(this, "sp_name_header_config");
			// commit writes synchronously, so the values are saved before finish runs.
			prefs.edit().putString(mPrefKey + "Id", ids.toString()).putString(mPrefKey + "Title", titles.toString())
					.commit();
		}
		finish();
	}

	private class HeaderAdapter extends BaseAdapter {
		private final List<HeaderObject> headers;

		HeaderAdapter(List<HeaderObject> headers) {
			this.headers = headers;
		}

		@Override
		public int getCount() {
			return headers.size();
		}

		@Override
		public Object getItem(int position) {
			return headers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its text changes, so the style set at
			// creation holds for every row.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(HeaderConfigActivity.this);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 20, 0, 20);
				tv.setBackgroundColor(0xFFF0F0F0);
				tv.setTextColor(0xFF48423C);
			}
			tv.setText(headers.get(position).getHeaderTitle());
			return tv;
		}
	}
}
