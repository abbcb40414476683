/*
 * Pager title that keeps full size while selected and shrinks to MIN_SCALE while not, with no
 * interpolation in between.
 */
package com.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Pager title that is drawn at full size while selected and shrunk while not.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    /**
     * Fraction of full size for unselected titles.
     */
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        // Starts in the deselected state, so a title is already small before the indicator first
        // calls onSelected.
        onDeselected(0, 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }
}
