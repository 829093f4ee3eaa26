/*
 * Indicator contract: it receives pager scroll, selection and scroll-state events, plus a list of
 * PositionData through onPositionDataProvide.
 */
package com.lorlania.moneypulse.callback;

import com.lorlania.moneypulse.util.PositionData;

import java.util.List;

/**
 * 指示器必须实现的接口
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    void onPageSelected(int position);
    void onPageScrollStateChanged(int state);
    void onPositionDataProvide(List<PositionData> dataList);
}
