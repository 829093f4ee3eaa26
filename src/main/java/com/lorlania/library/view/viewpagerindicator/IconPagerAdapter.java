package com.lorlania.library.view.viewpagerindicator;

/**
 * Supplies one icon resource per page, so an indicator can draw icons in place of titles.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
