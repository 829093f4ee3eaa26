/*
 * Declares what a swipe-back activity exposes: its SwipeBackLayout, turning swiping on or off, and
 * finishing by scrolling away.
 */
package com.lorlania.library.widget.swipebacklayout;

import com.lorlania.library.widget.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase
{
	SwipeBackLayout getSwipeBackLayout();

	void setSwipeBackEnable(boolean enable);

	void scrollToFinishActivity();

}
