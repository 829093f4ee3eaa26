package com.lorlania.library.widget.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Empty view; only the SlidingActivityBase interface names it.
 */
public class SlidingMenu extends RelativeLayout {

	/**
	 * Only this constructor exists, so the view cannot be inflated from XML, which needs (Context,
	 * AttributeSet).
	 */
	public SlidingMenu(Context context) {
		super(context);
	}
}
