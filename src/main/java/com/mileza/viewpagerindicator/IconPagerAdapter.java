package com.mileza.viewpagerindicator;

/**
 * Simple interface for a PagerAdapter to be used with the icon indicator {@link IconPageIndicator}.
 */
public interface IconPagerAdapter {

    /**
     * Get icon representing the page.
     *
     * @param index The index of the page to retrieve corresponding icon.
     * @return icon resource id.
     */
    int getIconResId(int index);

    /**
     * Get the number of pages.
     *
     * @return count of pages.
     */
    int getCount();
}
