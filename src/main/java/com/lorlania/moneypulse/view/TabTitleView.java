/*
 * Colours change only through onSelected and onDeselected. The enter and leave callbacks are
 * empty, so nothing blends during a swipe. SELECTED_COLOR is shared with TabLineIndicator, which
 * keeps the line the same colour as the selected text.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lorlania.moneypulse.callback.IMeasurablePagerTitleView;

/**
 * One centred title of TabNavigator, blue when selected, grey otherwise; content bounds are those
 * of its text, in the parent's coordinates.
 */
public class TabTitleView extends TextView implements IMeasurablePagerTitleView {
    static final int SELECTED_COLOR = 0xFF2B7BE5;
    private static final int NORMAL_COLOR = 0xFF666666;

    public TabTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(15);
        setTextColor(NORMAL_COLOR);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(SELECTED_COLOR);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(NORMAL_COLOR);
    }

    @Override
    public int getContentLeft() {
        // Centres the measured text width in the view's width. For example, a title at left 200
        // that is 100 px wide and holds 60 px of text gives 200 + 40/2 = 220.
        return getLeft() + (getWidth() - (int) getPaint().measureText(getText().toString())) / 2;
    }

    @Override
    public int getContentTop() {
        // This assumes a single line: one line height is centred in the view's height, and the
        // bottom adds that line height back.
        return getTop() + (getHeight() - getLineHeight()) / 2;
    }

    @Override
    public int getContentRight() {
        return getContentLeft() + (int) getPaint().measureText(getText().toString());
    }

    @Override
    public int getContentBottom() {
        return getContentTop() + getLineHeight();
    }
}
