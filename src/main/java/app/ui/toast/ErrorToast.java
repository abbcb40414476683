package app.ui.toast;

import android.graphics.Color;

import com.blankj.utilcode.util.ToastUtils;

/** A long toast in white on red, for failures. */
public class ErrorToast {

    public static void show(String msg) {
        ToastUtils.make().setBgColor(0xFFD32F2F).setTextColor(Color.WHITE).setDurationIsLong(true).show(msg);
    }
}
