/*
 * Draws a bar 2 dp tall along the bottom edge, from contentLeft to contentRight of the selected
 * title. It jumps only on selection: the scroll callbacks are empty, so it does not slide during a
 * swipe. Nothing appears until the navigator has supplied a position list and the selected index
 * falls inside it.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lorlania.moneypulse.callback.IPagerIndicator;
import com.lorlania.moneypulse.util.PositionData;

import java.util.List;

/**
 * Underline at the bottom edge, under the text of the selected title.
 */
public class TabLineIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint();
    private List<PositionData> positions;
    private int position;

    public TabLineIndicator(Context context) {
        super(context);
        paint.setColor(TabTitleView.SELECTED_COLOR);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This skips drawing before the first layout has supplied positions, and while the
        // selection lies past the list, such as index 3 with only 3 titles.
        if (positions == null || position >= positions.size()) {
            return;
        }
        PositionData d = positions.get(position);
        float h = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(d.contentLeft, getHeight() - h, d.contentRight, getHeight(), paint);
    }
}
