/*
 * Builds one weighted TabTitleView per title in a horizontal row and stacks a full-size
 * TabLineIndicator over it. The titles are built when MagicIndicator attaches this navigator, and
 * again on each notifyDataSetChanged. Every layout pass then collects each title's bounds and
 * hands them to the indicator. Of the page events from MagicIndicator, selection recolours the
 * titles and moves the indicator; scroll and state events are only passed on.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorlania.moneypulse.callback.IPagerNavigator;
import com.lorlania.moneypulse.util.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width titles with an underline indicator drawn over it; tapping title i selects
 * page i of the pager.
 */
public class TabNavigator extends FrameLayout implements IPagerNavigator {
    private final List<String> titles;
    private final ViewPager pager;
    private final LinearLayout titleRow;
    private final TabLineIndicator indicator;

    public TabNavigator(Context context, List<String> titles, ViewPager pager) {
        super(context);
        this.titles = titles;
        this.pager = pager;
        titleRow = new LinearLayout(context);
        indicator = new TabLineIndicator(context);
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The indicator is added after the row, so it draws on top of the titles. As a plain
        // non-clickable View it does not consume touches, which leaves them to the title row
        // beneath.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttachToMagicIndicator() {
        notifyDataSetChanged();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // Old titles are removed first, so repeated calls rebuild the row instead of appending
        // duplicate tabs.
        titleRow.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // The loop index is copied into a final local so that each click listener captures its
            // own page number.
            final int index = i;
            TabTitleView title = new TabTitleView(getContext());
            title.setText(titles.get(i));
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row equally; for example, 3 titles in 300 px get
            // 100 px each.
            titleRow.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This re-applies the pager's current page, so the new titles and the indicator show it
        // without waiting for a page event.
        onPageSelected(pager.getCurrentItem());
    }

    /** Hands the titles' bounds to the indicator after each layout. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both the row and the indicator fill this frame at the same origin, so a title's bounds
        // relative to the row are valid in the indicator. A fresh list is built on every pass.
        List<PositionData> list = new ArrayList<PositionData>();
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            TabTitleView v = (TabTitleView) titleRow.getChildAt(i);
            PositionData d = new PositionData();
            d.left = v.getLeft();
            d.top = v.getTop();
            d.right = v.getRight();
            d.bottom = v.getBottom();
            d.contentLeft = v.getContentLeft();
            d.contentTop = v.getContentTop();
            d.contentRight = v.getContentRight();
            d.contentBottom = v.getContentBottom();
            list.add(d);
        }
        // This runs on every layout, even when nothing moved, so the indicator is invalidated each
        // time.
        indicator.onPositionDataProvide(list);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Every title is set explicitly, so the previous selection is greyed without being
        // tracked.
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            TabTitleView v = (TabTitleView) titleRow.getChildAt(i);
            if (i == position) {
                v.onSelected(i, titles.size());
            } else {
                v.onDeselected(i, titles.size());
            }
        }
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
    }
}
