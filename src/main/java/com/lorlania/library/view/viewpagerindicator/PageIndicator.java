/*
 * Declares the contract for a widget that tracks a ViewPager: it is the pager's page-change
 * listener, takes a pager and an optional start page, and re-reads adapter data.
 */
package com.lorlania.library.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	public void setViewPager(ViewPager viewPager);

	public void setViewPager(ViewPager viewPager, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

}
