// Stand-in for MagicIndicator: a view drawn over the title row that marks the current page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

public interface IPagerIndicator {
    /** titles holds the title views; the mark sits positionOffset of the way from title position to the next. */
    void onPageScrolled(ViewGroup titles, int position, float positionOffset);
}
