package com.zenlanor.meinvshow.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenlanor.lib.util.CheckNetWorkStatus;
import com.zenlanor.meinvshow.R;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Toasts, the download notification and view tweaks shared by the screens. Toasts may be asked
 * for from any thread (network callbacks); they are shown on the main thread.
 */
public class UIHelper {
	private static final String DOWNLOAD_CHANNEL = "download";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void toast(final Context context, final String text) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void toast(Context context, int resId) {
		if (context != null) {
			toast(context, context.getString(resId));
		}
	}

	/**
	 * Tells the user why a request failed: no network, a timeout, another network error, or
	 * an answer the app could not read.
	 */
	public static void toast(Context context, Throwable error) {
		if (context != null) {
			toast(context, errorText(context, error));
		}
	}

	/**
	 * As toast(Context, Throwable), always queued to the main thread.
	 */
	public static void toastAsync(final Context context, final Throwable error) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				toast(context, error);
			}
		});
	}

	static String errorText(Context context, Throwable error) {
		int res;
		if (!CheckNetWorkStatus.isNetworkAvailable(context)) {
			res = R.string.mshow_no_net;
		} else if (error instanceof InterruptedIOException) {
			// SocketTimeoutException and the HTTP client's ConnectTimeoutException
			res = R.string.mshow_net_timeout;
		} else if (error == null || error instanceof IOException) {
			res = R.string.mshow_network_error;
		} else {
			res = R.string.mshow_data_exception;
		}
		return context.getString(res);
	}

	/**
	 * Draws the view in software: Movie and the blur need a software canvas.
	 */
	public static void changeViewLayerType(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Shows or updates the download notification (layout notification_view_layout) with the
	 * progress current/total; a total below 0 shows an unknown progress. With a downloaded apk a
	 * tap on the notification installs it.
	 */
	public static void showNotificationAppDownload(Context context, String title, String text, String ticker,
			int iconRes, int notifyId, long total, long current, File apk, boolean autoCancel) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_view_layout);
		views.setImageViewResource(R.id.notificationImage, iconRes);
		views.setTextViewText(R.id.notificationTitle, title);
		views.setTextViewText(R.id.downlaod_state, text);
		if (total > 0) {
			int percent = (int) Math.min(100, current * 100 / total);
			views.setProgressBar(R.id.notificationProgress, 100, percent, false);
			views.setTextViewText(R.id.notificationPercent, percent + "%");
		} else {
			views.setProgressBar(R.id.notificationProgress, 100, 0, true);
			views.setTextViewText(R.id.notificationPercent, "");
		}

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL,
					context.getString(R.string.mshow_app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, DOWNLOAD_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(iconRes).setTicker(ticker).setContent(views).setAutoCancel(autoCancel)
				.setOngoing(!autoCancel).setOnlyAlertOnce(true);
		if (apk != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(apkUri(context, apk), "application/vnd.android.package-archive");
			builder.setContentIntent(PendingIntent.getActivity(context, notifyId, install,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(notifyId, builder.build());
	}

	/** The address the installer reads an apk at: from Android 7 a file address may not leave the app, so the provider's. */
	public static Uri apkUri(Context context, File apk) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, "com.zenlanor.meinvshow.fileprovider", apk) : Uri.fromFile(apk);
	}
}
