// Stand-in for MagicIndicator: a dot under the current title that slides between titles, one colour per page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class BezierPagerIndicator extends TitleFollowingIndicator {

    public BezierPagerIndicator(Context context) {
        super(context);
    }

    @Override
    void drawMark(Canvas canvas, View from, View to) {
        float fromX = (from.getLeft() + from.getRight()) / 2f;
        float x = fromX + ((to.getLeft() + to.getRight()) / 2f - fromX) * offset;
        float radius = UIUtil.dip2px(getContext(), 3.5);
        canvas.drawCircle(x, getHeight() - radius * 2, radius, paint);
    }
}
