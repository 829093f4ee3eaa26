package com.lorlania.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background is darkened by a colour filter while pressed.
 */
public class FilterButton extends Button {

	public FilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		// super runs first so the background's state is updated before the filter is applied.
		super.drawableStateChanged();
		Drawable bg = getBackground();
		if (bg != null) {
			// mutate() so the filter does not reach other views sharing this drawable's state
			if (isPressed()) {
				// MULTIPLY by light grey scales all three channels down equally, so the background
				// darkens and keeps its hue.
				bg.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				bg.mutate().clearColorFilter();
			}
		}
	}
}
