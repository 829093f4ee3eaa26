/*
 * The constructor builds a ViewPager and a dot row laid over it, and registers listeners that read
 * the callback field each time they fire. setViews stores the callback, adds an adapter over a
 * copy of the views and one dot per view. Page changes recolour the dots and are then forwarded,
 * and dispatchTouchEvent feeds every touch to a gesture detector that turns a single tap into
 * onClick with the current page. Until setViews runs the callback is null, so events are dropped.
 */
package com.lorlania.library.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Banner: a ViewPager over the given views with a row of dots; page events and page taps go to
 * the Callback. Taps are detected here, so the pages keep their own click listeners.
 */
public class ViewPagerLoading extends FrameLayout {

	public interface Callback {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);

		void onClick(int position);
	}

	private final ViewPager pager;
	private final LinearLayout dots;
	private final GestureDetector detector;
	private Callback callback;

	public ViewPagerLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		// The pager is added first so the FrameLayout draws the dots after it, on top of the
		// pages.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		int pad = dp(6);
		dots.setPadding(pad, pad, pad, pad);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (callback != null) {
					callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The dots are recoloured before the callback runs, so the callback already sees
				// the new dot state.
				selectDot(position);
				if (callback != null) {
					callback.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (callback != null) {
					callback.onPageScrollStateChanged(state);
				}
			}
		});
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Without an adapter, or with zero pages, there is no current page to report, so
				// the tap is ignored.
				if (callback != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
					callback.onClick(pager.getCurrentItem());
				}
				// dispatchTouchEvent ignores what the detector returns, so the tap still reaches
				// the pager and the page views either way.
				return false;
			}
		});
	}

	/** Shows the views as pages (a copy of the list is kept) with one dot each. */
	public void setViews(ArrayList<View> views, Callback callback) {
		this.callback = callback;
		// The adapter reads this private copy, so later changes to the caller's list do not change
		// the page count under the pager.
		final ArrayList<View> pages = new ArrayList<View>(views);
		// Old dots are removed so a second call leaves exactly one dot per new page.
		dots.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.leftMargin = lp.rightMargin = dp(3);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The dot for the page shown after setAdapter is lit here, so the row is correct even
		// without a page-change event.
		selectDot(pager.getCurrentItem());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector before normal dispatch, including events a child later
		// consumes.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Each dot gets a new oval drawable: opaque white for the given position, half-transparent
	 * white for the rest; an out-of-range position leaves all dots dim.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
			dots.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private int dp(int v) {
		// Rounds dp to the nearest pixel, e.g. 6 dp at density 2.75 is 16.5 + 0.5 = 17 px.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
