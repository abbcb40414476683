/*
 * Confirmation dialog for urging an update. Close and cancel only dismiss it, while the confirm
 * button plays a reward ad and then tells the user the request was sent. The dialog closes right
 * after the ad is started, without waiting for its result.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.DataActivity;

import app.tianyi.medicine.xy.R;

import com.blankj.utilcode.util.ToastUtils;
import com.http.apibean.AdResp;

import app.ads.AdManager;
import app.ads.AppConfig;

public class UrgeUpdateDialog extends Dialog {

    public DataActivity activity;

    public UrgeUpdateDialog(Activity activity) {
        super(activity);
        // The activity must be a DataActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.activity = (DataActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_layout_show_video_update);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.saiiv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.saitv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.saitv_sure).setOnClickListener(this::onSureClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onSureClick(View view) {
        sendUrgeMessage();
        dismiss();

    }

    public final void sendUrgeMessage(){
        AdResp.AdBean bean = AppConfig.INSTANCE.nextAd("4");
        if (bean != null){
            AdManager.INSTANCE.showRewardAd(activity, bean, "4", new AdManager.AdResultCallback() {
                @Override
                public void callBack(int code) {
                    // Codes 0 and 1 both show the confirmation; other codes show nothing.
                    if (code == 0 || code == 1) {
                        ToastUtils.showShort("已发送催更消息，作者会尽快更新");
                    }
                }
            });
        }else{
            // With no ad available the confirmation is shown at once.
            ToastUtils.showShort("已发送催更消息，作者会尽快更新");
        }
    }
}
