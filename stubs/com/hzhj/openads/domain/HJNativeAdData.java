// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, one native ad; render() makes its placeholder view (tap = click, long press = dislike/close).
package com.hzhj.openads.domain;

import android.app.Activity;
import android.view.View;

import com.hzhj.openads.HJStandIn;

public class HJNativeAdData {
    private final Activity activity;
    private View view;
    private NativeAdInteractionListener listener;

    public HJNativeAdData(Activity activity) {
        this.activity = activity;
    }

    public void render() {
        view = HJStandIn.adView(activity);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onADClicked();
        });
        HJStandIn.post(() -> {
            if (listener == null) return;
            listener.onADRenderSuccess(view, view.getWidth(), view.getHeight());
            listener.onADExposed();
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        view.setOnLongClickListener(v -> {
            callback.onShow();
            callback.onSelected(0, "close", true);
            return true;
        });
    }

    public interface NativeAdInteractionListener {
        void onADExposed();

        void onADRenderSuccess(View view, float width, float height);

        void onADClicked();

        void onADError(HJAdError error);
    }

    public interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String reason, boolean closeDetail);

        void onShow();
    }
}
