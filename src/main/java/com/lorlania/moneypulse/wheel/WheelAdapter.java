/*
 * Supplies wheel items as strings, along with the item count and the maximum length.
 */
package com.lorlania.moneypulse.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    
    String getItem(int index);
    
    int getItemsCount();
    
    int getMaximumLength();
}
