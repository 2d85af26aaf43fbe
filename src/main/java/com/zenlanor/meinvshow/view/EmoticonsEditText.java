/*
 * Converts any non-empty text set on the field into FaceTextUtils' spannable string before the
 * normal setText runs, so emoticon keys are drawn as images.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenlanor.meinvshow.chat.FaceTextUtils;

/**
 * The chat input: the emoticon keys in its text show as their images; getText() keeps the keys.
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text is passed through unchanged, so clearing the field skips the
		// conversion.
		if (!TextUtils.isEmpty(text)) {
			text = FaceTextUtils.toSpannableString(getContext(), text.toString());
		}
		super.setText(text, type);
	}
}
