/*
 * Notice dialog that stays up until the user taps agree: back is consumed and touches outside are
 * ignored. Agreeing stores true under the TIME_NOTICE key in SPUtils and then closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.tianyi.medicine.xy.R;

import app.AdKeys;
import com.blankj.utilcode.util.SPUtils;

public class TimeNoticeDialog extends Dialog {

    public TimeNoticeDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_systime_notice);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the screen to 60%; the FLAG_DIM_BEHIND flag added next is what applies it.
        windowParams.dimAmount = 0.6f;
        window.setAttributes(windowParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.xglotvAgree).setOnClickListener(this::onAgreeClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onAgreeClick(View view) {
        // Written before dismiss; this is the one place in the dialog that records agreement.
        String key = AdKeys.TIME_NOTICE.getKey();
        SPUtils.getInstance().put(key, true);
        dismiss();
    }
}
