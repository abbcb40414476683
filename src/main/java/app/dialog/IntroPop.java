/*
 * A full-width popup that shows a video's title and a text built from its details. When shown with
 * showAsDropDown, it resizes to fill the screen below the anchor.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.tianyi.medicine.xy.R;

import com.http.apibean.VideoEntity;

/**
 * 视频简介弹框 PopupWindow
 */
public class IntroPop extends PopupWindow {

    public IntroPop(Context context, VideoEntity entity) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_detail_intro, null);
        ((TextView) contentView.findViewById(R.id.tvTitle)).setText(entity.getTitle());
        StringBuilder text = new StringBuilder();
        // Four candidate lines: area, year and tags together, then director, actors and intro,
        // each behind its label. Empty lines are dropped and the rest are joined by newlines, with
        // no leading newline.
        for (String line : new String[]{join(entity.getArea(), entity.getYear(), entity.getTags()),
                label("导演：", entity.getDirector()), label("主演：", entity.getActor()), label("简介：", entity.getIntro())}) {
            if (!line.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(line);
        }
        ((TextView) contentView.findViewById(R.id.tvIntro)).setText(text);
        contentView.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        // Focusable lets the popup take key input, so back closes the popup before it reaches the
        // host.
        setFocusable(true);
        setAnimationStyle(R.style.pop_shop_anim);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.popupwindow_background));
    }

    /**
     * Skips null or empty parts and puts two spaces between the rest, e.g. area "US", empty year
     * and tags "Drama" give "US  Drama".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!TextUtils.isEmpty(p)) sb.append(sb.length() > 0 ? "  " : "").append(p);
        }
        return sb.toString();
    }

    private static String label(String name, String value) {
        // An empty value gives an empty line, which the constructor then leaves out.
        return TextUtils.isEmpty(value) ? "" : name + value;
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect visibleFrame = new Rect();
        anchor.getGlobalVisibleRect(visibleFrame);
        // The height is the display height minus the anchor's visible bottom edge on screen, e.g.
        // a 2400 px display with the anchor ending at 600 gives 1800, exactly the space under the
        // anchor.
        setHeight(anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom);
        super.showAsDropDown(anchor);
    }
}
