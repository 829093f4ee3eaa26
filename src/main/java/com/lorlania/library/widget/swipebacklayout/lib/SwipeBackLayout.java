package com.lorlania.library.widget.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Empty view; only the SwipeBackActivityBase interface names it.
 */
public class SwipeBackLayout extends FrameLayout {

	/**
	 * Only this constructor exists, so the view cannot be inflated from XML, which needs (Context,
	 * AttributeSet).
	 */
	public SwipeBackLayout(Context context) {
		super(context);
	}
}
