package com.lorlania.moneypulse.util;

/**
 * Bounds of one title (view and drawn text) in the navigator's coordinates, for the indicator.
 */
public class PositionData {
    public int left, top, right, bottom;
    /**
     * Bounds of the drawn text alone; left to bottom are those of the whole title view.
     */
    public int contentLeft, contentTop, contentRight, contentBottom;
}
