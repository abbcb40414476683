/*
 * Builds a dialog anchored to the bottom of the screen around a view the caller supplies. It
 * inflates a base layout and pins the inner container to the bottom, with the dialog_margin
 * dimension on the left, right and bottom sides. The dialog window is then sized to wrap its
 * content and dims what is behind it by half.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.tianyi.medicine.xy.R;

public class DialogFactory {

    public static Dialog createBottomDialog(Context context, View contentView, boolean cancelable) {

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        ViewGroup baseView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_baseview, null, false);
        baseView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup container = baseView.findViewById(R.id.xglocontent_container);
        int margin = (int) context.getResources().getDimension(R.dimen.dialog_margin);
        contentParams.leftMargin = margin;
        contentParams.rightMargin = margin;
        contentParams.bottomMargin = margin;
        // The container's params are replaced outright, so any size or gravity given to it in the
        // layout file is lost: it becomes full width, as tall as its content, and sits at the
        // bottom.
        container.setLayoutParams(contentParams);


        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setCancelable(cancelable);
        dialog.setContentView(baseView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.5f);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
        }
        // Added last; contentView must not already have a parent, or addView throws
        // IllegalStateException.
        container.addView(contentView);

        return dialog;
    }

}
