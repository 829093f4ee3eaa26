package com.lorlania.moneypulse.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn in the given colour without underline; taps do nothing.
 */
public class IntentSpan extends ClickableSpan {

	private final int color;

	public IntentSpan(int color) {
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
	}
}
