/*
 * A Dialog subclass: the constructor inflates the layout, finds the four views and wires the
 * buttons. The setters then fill in the texts before or after show(). Both buttons dismiss()
 * rather than cancel(), and no cancel listener is set, so closing with Back calls neither
 * callback.
 */
package com.zenlanor.meinvshow.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;

/**
 * The "new version" dialog (layout upadate_apk_dialog_layout): a title, the release notes, an
 * update button and a later/exit button. Each button closes the dialog and tells the callback.
 */
public class UpdateApkDialog extends Dialog {

	public interface UpadateDialogButtonCallback {
		void positiveButton();

		void negativeButton();
	}

	/**
	 * Kept as fields so the setters can change texts after construction.
	 */
	private final TextView mTitle;
	private final TextView mText;
	private final TextView mSure;
	private final TextView mCancel;

	public UpdateApkDialog(Context context, int theme, final UpadateDialogButtonCallback callback) {
		super(context, theme);
		// The layout is set in the constructor, so findViewById works below and the setters work
		// before show().
		setContentView(R.layout.upadate_apk_dialog_layout);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mText = (TextView) findViewById(R.id.tv_content);
		mSure = (TextView) findViewById(R.id.btn_sure);
		mCancel = (TextView) findViewById(R.id.btn_cancel);
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the callback, so the callback may start a download
				// or leave the app with no dialog still showing.
				dismiss();
				if (callback != null) {
					callback.positiveButton();
				}
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// negativeButton comes only from this button, never from Back or a touch outside.
				dismiss();
				if (callback != null) {
					callback.negativeButton();
				}
			}
		});
	}

	public void setShowText(String text) {
		mText.setText(text);
	}

	public void setShowCancelText(String text) {
		// The texts replace those from the layout. A setter never called leaves the layout's text
		// in place.
		mCancel.setText(text);
	}

	public void setShowSureText(String text) {
		mSure.setText(text);
	}

	public void setShowTitleText(String text) {
		mTitle.setText(text);
	}
}
