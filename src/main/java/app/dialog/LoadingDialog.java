/*
 * Builds a dialog in the BaseDialog style whose only content is a spinning ProgressBar.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import app.tianyi.medicine.xy.R;

/**
 * 加载中：透明背景上的转圈
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.BaseDialog);
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Outside taps don't close it, but back still cancels it, because setCancelable keeps its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
