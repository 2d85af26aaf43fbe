/*
 * Shows a sign-in calendar from strings passed in the launching intent. It reads the sign queue,
 * the continuous-day text and the current time, and adds a CalendarCard built from the queue and
 * time to cardLayout. The heading shows the year and month that SignDateUtil takes from the same
 * time string, and the back button closes the screen.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.SignDateUtil;
import com.zenlanor.meinvshow.view.CalendarCard;

/**
 * 签到activity
 */
public class SignActivity extends Activity {
	private LinearLayout cardLayout;
	private ImageView iv_back;
	private TextView monthText;
	private TextView continuousSign;// 连续签到天数
	/**
	 * Intent extra keys; onCreate reads only SINGQUEUE, SIGNCONTINUE and SIGNTIME.
	 */
	public static final String SIGNCONTINUE = "SIGNCONTINUE"; // 连续签到天数
	public static final String SIGNTASKSIGN = "SIGNTASKSIGN";
	public static final String SIGNTIME = "SIGNTIME"; // 当前时间
	public static final String SINGQUEUE = "SIGNQUEUE";
	public static final String SIGNINDEX = "SIGNINDEX";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String signQueue = intent.getStringExtra(SINGQUEUE);
		String continueDay = intent.getStringExtra(SIGNCONTINUE);
		String datatime = intent.getStringExtra(SIGNTIME);

		setContentView(R.layout.mshow_room_sign);
		cardLayout = (LinearLayout) findViewById(R.id.cardlayout);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		monthText = (TextView) findViewById(R.id.tvCurrentMonth);
		continuousSign = (TextView) findViewById(R.id.continuous_sign);
		// The calendar card gets the queue and time strings exactly as they arrived in the intent.
		cardLayout.addView(new CalendarCard(this, signQueue, datatime));// cardLayout
																		// 这个线性布局中的自定义控件
		SignDateUtil dateUtil = new SignDateUtil(datatime);
		// The heading joins the year, "年", the month and "月" taken from the parsed time string.
		monthText.setText(dateUtil.getYear() + "年" + dateUtil.getMonth() + "月");
		// The continuous-day count is shown as the caller's text, with no parsing.
		continuousSign.setText(continueDay);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
