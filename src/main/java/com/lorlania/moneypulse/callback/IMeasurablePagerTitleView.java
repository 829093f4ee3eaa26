/*
 * Adds four getters to IPagerTitleView that report the left, top, right and bottom edges of the
 * view's content.
 */
package com.lorlania.moneypulse.callback;

/**
 * 可以测量自己内容坐标的IPagerTitleView
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();
    int getContentTop();
    int getContentRight();
    int getContentBottom();
}
