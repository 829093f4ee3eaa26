/*
 * Navigator contract: after the attach hook and until the detach hook it receives pager scroll,
 * selection and scroll-state events, and notifyDataSetChanged signals new data.
 */
package com.lorlania.moneypulse.callback;

/**
 * 指示器代理接口
 */
public interface IPagerNavigator {

    /**
     * 被添加到 IMagicIndicator 时调用
     */
    void onAttachToMagicIndicator();

    /**
     * 从 IMagicIndicator 中移除时调用
     */
    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void notifyDataSetChanged();
}
