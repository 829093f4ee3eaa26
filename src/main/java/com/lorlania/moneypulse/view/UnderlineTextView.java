/*
 * ORs the underline flag into the paint flags the style already set, so the other flags stay and
 * the text is drawn underlined.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn underlined.
 */
public class UnderlineTextView extends TextView {

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
