// Stand-in for MagicIndicator: the part its indicators share: follows the scrolled titles and takes one colour per page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

abstract class TitleFollowingIndicator extends View implements IPagerIndicator {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Integer> colors;
    private ViewGroup titles;
    private int position;
    float offset;

    TitleFollowingIndicator(Context context) {
        super(context);
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPageScrolled(ViewGroup titles, int position, float positionOffset) {
        this.titles = titles;
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    /** Draws the mark offset of the way from title from to title to, in the page's colour. */
    abstract void drawMark(Canvas canvas, View from, View to);

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || position >= titles.getChildCount()) return;
        if (colors != null && !colors.isEmpty()) paint.setColor(colors.get(position % colors.size()));
        drawMark(canvas, titles.getChildAt(position), titles.getChildAt(Math.min(position + 1, titles.getChildCount() - 1)));
    }
}
