/*
 * A LinearLayout subclass that adds nothing but the standard constructors.
 */
package com.zenlanor.lib173.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row container of the message center's list (R.id.shader): the row's content laid out in
 * a line.
 */
public class ShaderAnimLayout extends LinearLayout {

	public ShaderAnimLayout(Context context) {
		super(context);
	}

	/**
	 * Inflating from XML calls this constructor.
	 */
	public ShaderAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
