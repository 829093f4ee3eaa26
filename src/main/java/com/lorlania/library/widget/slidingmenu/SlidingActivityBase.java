/*
 * Declares what an activity hosting a SlidingMenu must offer: setting the menu's content from a
 * view or layout, reaching the menu, and opening or closing it.
 */
package com.lorlania.library.widget.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

import com.lorlania.library.widget.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase
{
	void setBehindContentView(View view, ViewGroup.LayoutParams params);

	void setBehindContentView(int layoutResID);

	void setBehindContentView(View view);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);
}
