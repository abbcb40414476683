/*
 * Shows a dialog that only its confirm button can close; that button dismisses it and then
 * finishes every activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import app.tianyi.medicine.xy.R;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * 需要重启：不可取消，确认后关闭应用
 */
public class RestartDialog extends Dialog {

    public RestartDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_restart);
        // Blocks back and outside taps, so the confirm button is the only way out.
        setCancelable(false);
        findViewById(R.id.tvRestartSure).setOnClickListener(v -> {
            // Dismissed first, so the dialog's window is gone before its activity finishes.
            dismiss();
            ActivityUtils.finishAllActivities();
        });
    }
}
