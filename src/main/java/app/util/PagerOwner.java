package app.util;

import androidx.viewpager.widget.ViewPager;

/** Holds the pager that PreviousPageListener turns back. */
public class PagerOwner {
    public ViewPager pager;
}
