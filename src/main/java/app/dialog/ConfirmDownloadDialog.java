/*
 * Unlocks a download behind a reward ad. The sure button asks AppConfig for the next ad of slot
 * "3" and plays it through AdManager. The download counts as unlocked when no ad is available or
 * the ad reports code 1.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.DataActivity;

import app.tianyi.medicine.xy.R;

import com.event.AdDownloadEvent;
import com.http.apibean.AdResp;

import org.greenrobot.eventbus.EventBus;

import app.ads.AdManager;
import app.ads.AppConfig;

/**
 * 下载前看激励视频（广告位 "3"），看完解锁下载
 */
public class ConfirmDownloadDialog extends Dialog {

    public interface ConfirmDownloadListener {
        void onConfirmed(boolean isComplete);
    }

    public DataActivity activity;
    public ConfirmDownloadListener listener;

    public ConfirmDownloadDialog(DataActivity activity, ConfirmDownloadListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_confirm_download);
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvSure).setOnClickListener(v -> {
            AdResp.AdBean bean = AppConfig.INSTANCE.nextAd("3");
            // A null bean means there is no ad to show, so the reward is granted at once.
            if (bean == null) {
                onRewarded();
                return;
            }
            AdManager.INSTANCE.showRewardAd(activity, bean, "3", code -> {
                // Any other code does nothing, and the dialog stays open.
                if (code == 1) {
                    onRewarded();
                }
            });
        });
    }

    /**
     * Tells the listener first, then posts AdDownloadEvent(true) to the default EventBus for other
     * subscribers; the dialog is not dismissed here.
     */
    private void onRewarded() {
        listener.onConfirmed(true);
        EventBus.getDefault().post(new AdDownloadEvent(true));
    }
}
