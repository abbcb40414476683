// Stand-in for MagicIndicator: a rounded line under the current title that slides between titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LinePagerIndicator extends TitleFollowingIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight, lineWidth, roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /**
     * The library rejects an unknown mode with IllegalArgumentException and also has
     * MODE_WRAP_CONTENT; here any value is kept, and every mode but MODE_EXACTLY draws title-wide.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    private float edge(View title, int side) {
        float half = (mode == MODE_EXACTLY ? lineWidth : title.getWidth()) / 2f;
        return (title.getLeft() + title.getRight()) / 2f + side * half;
    }

    @Override
    void drawMark(Canvas canvas, View from, View to) {
        float left = edge(from, -1) + (edge(to, -1) - edge(from, -1)) * startInterpolator.getInterpolation(offset);
        float right = edge(from, 1) + (edge(to, 1) - edge(from, 1)) * endInterpolator.getInterpolation(offset);
        canvas.drawRoundRect(left, getHeight() - lineHeight, right, getHeight(), roundRadius, roundRadius, paint);
    }
}
