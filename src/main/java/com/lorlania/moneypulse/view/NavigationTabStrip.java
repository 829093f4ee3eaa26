/*
 * Draws the titles itself instead of using child views. Each of n titles gets width/n, and the
 * text is centred both ways in its slot. The underline spans the middle half of a slot at a
 * fractional position. The pager listener updates that position on every scroll step, and a tap
 * selects the tab under the finger and moves the pager.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of equal-width tab titles with an underline that follows the bound ViewPager; tapping a
 * title switches the pager to that page.
 */
public class NavigationTabStrip extends View {

	private String[] titles = new String[0];
	private ViewPager pager;
	/** Selected tab plus the pager's scroll fraction, for the underline position. */
	private float position;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final float density;

	public NavigationTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF3BC1FD);
	}

	public void setTitles(String... titles) {
		this.titles = titles;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int index, float offset, int offsetPixels) {
				position = index + offset;
				invalidate();
			}
		});
	}

	/** Selects a tab (and the pager's page); force is accepted for the callers' API and not needed. */
	public void setTabIndex(int index, boolean force) {
		position = index;
		if (pager != null) {
			pager.setCurrentItem(index);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes whatever the parent allows. Height asks for 44 dp but gives way through
		// resolveSize to an exact spec, or to a smaller at-most spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (44 * density), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0) {
			// The tab is x divided by the integer tab width, clamped to the last tab. For width
			// 301 and 3 titles, tabs are 100 px wide, so x = 250 picks tab 2. The clamp keeps x =
			// 300, in the leftover pixel, from giving tab 3.
			setTabIndex(Math.min(titles.length - 1, (int) (event.getX() / (getWidth() / titles.length))), false);
		}
		// Returning true for every event, ACTION_DOWN included, is what makes the view receive the
		// later ACTION_UP.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (titles.length == 0) {
			return;
		}
		float tabWidth = getWidth() / (float) titles.length;
		// Ascent is negative, so subtracting half of descent plus ascent shifts the baseline to
		// centre the glyphs around half the height.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < titles.length; i++) {
			// The title nearest the fractional position is highlighted, so the colour flips once a
			// swipe passes halfway; for example, 1.6 rounds to tab 2.
			textPaint.setColor(Math.round(position) == i ? 0xFF3BC1FD : 0xFF666666);
			canvas.drawText(titles[i], tabWidth * (i + 0.5f), baseline, textPaint);
		}
		// The line starts a quarter tab in and is half a tab wide. With 100 px tabs and position
		// 1.5 it runs from 175 to 225 px, 3 dp tall at the bottom edge.
		float left = tabWidth * position + tabWidth / 4;
		canvas.drawRect(left, getHeight() - 3 * density, left + tabWidth / 2, getHeight(), linePaint);
	}
}
