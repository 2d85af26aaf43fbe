/*
 * Builds dialogs in the app's transparent style and hands them back unshown; the caller calls
 * show(). In the question dialog both buttons close the dialog first. OK goes straight to OkClick.
 * Cancel goes through Dialog.cancel, so the cancel button and Back both reach CancelClick through
 * the one cancel listener.
 */
package com.zenlanor.meinvshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;

/**
 * The app's two dialogs: the question with two buttons, and the waiting spinner.
 */
public class DialogUtil {

	/**
	 * OkClick comes only from the OK button. CancelClick comes from the cancel button or Back, and
	 * is called once for each closing.
	 */
	public interface CustomDialogCallBack {
		void OkClick();

		void CancelClick();
	}

	/**
	 * A question (layout mshow_dialog_common): an empty title is hidden, an empty cancel text
	 * leaves only the OK button. Each button closes the dialog and tells the callback; closing
	 * it with Back counts as cancel.
	 */
	public static Dialog createCommonDialog(Context context, final CustomDialogCallBack callBack, String title,
			String content, String okText, String cancelText) {
		final Dialog dialog = new Dialog(context, R.style.Transparent_Dialog);
		dialog.setContentView(R.layout.mshow_dialog_common);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		TextView tvSure = (TextView) dialog.findViewById(R.id.btn_sure);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
		tvSure.setText(okText);
		if (TextUtils.isEmpty(cancelText)) {
			tvCancel.setVisibility(View.GONE);
		} else {
			tvCancel.setText(cancelText);
		}
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the cancel listener, so an OK press never also calls
				// CancelClick. The dialog is closed before the callback, so the callback may open
				// another dialog.
				dialog.dismiss();
				if (callBack != null) {
					callBack.OkClick();
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss() runs the cancel listener below, so this button
				// and Back share one path to CancelClick.
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (callBack != null) {
					callBack.CancelClick();
				}
			}
		});
		// A touch outside does not close either dialog, but Back still does, since a Dialog can be
		// cancelled by default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A spinner with "loading" text while a request runs; the caller dismisses it.
	 */
	public static Dialog createProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.Transparent_Dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 dp of padding around the spinner and text, turned into pixels for this screen's
		// density.
		int padding = PhoneUtils.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.mshow_loading_text);
		layout.addView(text);
		dialog.setContentView(layout);
		// Back can still close the spinner. The request it stands for is not told.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
