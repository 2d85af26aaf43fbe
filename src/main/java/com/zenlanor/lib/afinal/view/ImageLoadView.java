/*
 * A plain ImageView subclass, with the two constructors code and layouts use.
 */
package com.zenlanor.lib.afinal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that the app's animated views (ShowGifView) build on.
 */
public class ImageLoadView extends ImageView {

	public ImageLoadView(Context context) {
		super(context);
	}

	/**
	 * Inflating from XML calls this constructor.
	 */
	public ImageLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
