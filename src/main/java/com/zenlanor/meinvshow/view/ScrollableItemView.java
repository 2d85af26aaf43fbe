/*
 * A RelativeLayout item that inflates the scrollable_item layout into itself, then exposes its
 * text view and lets callers recolour its line view.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;

public class ScrollableItemView extends RelativeLayout {
    private TextView textView;

    private View line;

    public ScrollableItemView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        init(inflater);

    }

    public ScrollableItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = LayoutInflater.from(context);

        init(inflater);
    }

    private void init(LayoutInflater inflater) {
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so both constructors produce the same tree.
        View mRootView = inflater.inflate(R.layout.scrollable_item, this);

        textView = (TextView) mRootView.findViewById(R.id.scrollable_item_textview);

        line = (View) mRootView.findViewById(R.id.scrollable_item_line);
    }

    /**
     * Sets the line's background to a colour value, not a colour resource id.
     */
    public void setLineColor(int color) {
        line.setBackgroundColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

}
