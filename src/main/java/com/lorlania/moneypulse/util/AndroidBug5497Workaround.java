package com.lorlania.moneypulse.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Workaround for Android issue 5497: in full-screen/translucent activities adjustResize does not
 * shrink the content for the soft keyboard, so the content view's height is set to the visible
 * area by hand.
 */
public class AndroidBug5497Workaround {

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private final View child;
	private final FrameLayout.LayoutParams params;
	private int usableHeightPrevious;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		child = content.getChildAt(0);
		params = (FrameLayout.LayoutParams) child.getLayoutParams();
		// The listener keeps this object alive, so assistActivity does not need to keep a
		// reference.
		child.getViewTreeObserver().addOnGlobalLayoutListener(() -> resize());
	}

	private void resize() {
		Rect r = new Rect();
		child.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;
		// Acts only when the visible height changes, because requestLayout itself triggers another
		// global layout.
		if (usableHeight != usableHeightPrevious) {
			// E.g. a 1920 px root with 1100 px visible hides 820 px, which is more than 480, so
			// the content is set to 1100 px.
			int fullHeight = child.getRootView().getHeight();
			// More than a quarter of the screen hidden means the keyboard is up.
			params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
			child.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}
}
