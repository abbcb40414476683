/*
 * Consent dialog. Its two text links open the agreement and privacy pages from AppConfig in
 * WebsiteActivity, and its agree and refuse buttons both go through answer(). answer() stores only
 * a yes, closes the dialog, then passes the choice to the listener set beforehand.
 */
package core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.activity.WebsiteActivity;

import com.blankj.utilcode.util.SPUtils;

import app.AdKeys;
import app.ads.AppConfig;
import app.tianyi.medicine.xy.R;

/**
 * First-launch consent to the user agreement and privacy policy. Agreeing is stored under
 * AGREED_PROTOCOL; either answer closes the dialog and is passed to the listener.
 */
public class AgreementDialog extends Dialog {

    public interface OnAgreeListener {
        void agree(boolean agreed);
    }

    private final Activity activity;
    private OnAgreeListener listener;

    public AgreementDialog(Activity activity) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        // Back and outside taps cannot close it, so it ends only through agree or refuse.
        setCancelable(false);
    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        // Each link opens the URL held by AppConfig, with a fixed page title.
        findViewById(R.id.tvService).setOnClickListener(v -> WebsiteActivity.invoke(activity, AppConfig.INSTANCE.getServiceUrl(), "用户协议"));
        findViewById(R.id.tvPrivacy).setOnClickListener(v -> WebsiteActivity.invoke(activity, AppConfig.INSTANCE.getPrivacyUrl(), "隐私政策"));
        findViewById(R.id.tvAgree).setOnClickListener(v -> answer(true));
        findViewById(R.id.tvRefuse).setOnClickListener(v -> answer(false));
    }

    private void answer(boolean agreed) {
        // Refusing writes nothing, so the stored flag stays as it was.
        if (agreed) SPUtils.getInstance().put(AdKeys.AGREED_PROTOCOL, true);
        // The dialog is already dismissed when the listener runs.
        dismiss();
        if (listener != null) listener.agree(agreed);
    }
}
