/*
 * Builds the whole calendar in the constructor as rows of equal-weight TextViews and keeps no
 * state after it. SignDateUtil chooses the year and month. Calendar finds how many empty cells
 * come before day 1 and how many days the month has. Days are then laid out seven to a row.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.SignDateUtil;

import java.util.Calendar;

/**
 * The sign page's month: a row of weekdays (Monday first), then the days of the month of
 * datetime, each signed day (a "1" at its place in the comma list signQueue, day 1 first)
 * marked and selected.
 */
public class CalendarCard extends LinearLayout {
	private static final int[] WEEKDAYS = { R.string.monday, R.string.thesday, R.string.wednesday, R.string.thursday,
			R.string.friday, R.string.saturday, R.string.sunday };

	public CalendarCard(Context context, String signQueue, String datetime) {
		super(context);
		setOrientation(VERTICAL);
		SignDateUtil date = new SignDateUtil(datetime);
		Calendar month = Calendar.getInstance();
		// clear() zeroes the time fields, so after setting day 1 DAY_OF_WEEK is the weekday of the
		// first of the month.
		month.clear();
		month.set(date.getYear(), date.getMonth() - 1, 1);
		// Entry i of the list is day i + 1. An empty or null queue marks no day.
		String[] signs = TextUtils.isEmpty(signQueue) ? new String[0] : signQueue.split(",");

		LinearLayout row = newRow();
		for (int weekday : WEEKDAYS) {
			row.addView(cell(context.getString(weekday)), cellParams());
		}
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and this shifts it to Monday first. A
		// month starting on Wednesday (4) gets (4 + 5) % 7 = 2 blank cells, and one starting on
		// Sunday (1) gets 6.
		int blanks = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rounded up to whole weeks: 2 blanks + 31 days gives (2 + 31 + 6) / 7 * 7 = 35 cells,
		// five rows.
		int cells = (blanks + days + 6) / 7 * 7;
		for (int i = 0; i < cells; i++) {
			if (i % 7 == 0) {
				row = newRow();
			}
			// Cells before day 1 and after the last day get a day outside 1..days and show empty
			// text.
			int day = i - blanks + 1;
			TextView cell = cell(day >= 1 && day <= days ? String.valueOf(day) : "");
			// A queue shorter than the month leaves the later days unmarked. Entries are trimmed,
			// so "1, 0,1" still marks days 1 and 3.
			if (day >= 1 && day <= signs.length && "1".equals(signs[day - 1].trim())) {
				cell.setBackgroundResource(R.drawable.sign_day_bg);
				cell.setSelected(true);
			}
			row.addView(cell, cellParams());
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		return cell;
	}

	private LayoutParams cellParams() {
		// Width 0 with weight 1 lets the seven cells share a row's width equally. The height is 40
		// dp turned into pixels.
		return new LayoutParams(0, (int) (40 * getResources().getDisplayMetrics().density), 1f);
	}
}
