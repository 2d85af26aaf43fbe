/*
 * Turns a view that has never been attached into a bitmap by measuring, laying out and drawing it
 * by hand.
 */
package com.zenlanor.meinvshow.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap helpers of the gift animations.
 */
public class BitmapUtils {

	/**
	 * Draws a view that is not on screen (measured at its natural size) into a new bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED in both directions lets the view take the size it wants; without measure and
		// layout it would draw at 0 by 0.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Bitmap.createBitmap rejects a width or height of 0, so an empty view still gives a 1 by
		// 1 bitmap.
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
