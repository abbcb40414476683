/*
 * Downloads an APK from a URL into the app download directory, shows a progress bar while it runs,
 * and then hands the file to the system installer. onCreate binds the views, tints the bar and
 * starts the transfer; show() then resets the bar once layout has given it a width. EasyHttp
 * listener callbacks feed updateProgress, which stretches the bar, moves the cursor and label, and
 * dismisses the dialog at 100. The context must be a ParentActivity, because startDownload casts
 * it for the request.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ParentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import app.tianyi.medicine.xy.R;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import app.AppDirs;
import app.ui.toast.ErrorToast;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import app.ads.Logger;

import java.io.File;

public class DownloadProgressDialog extends Dialog {
    public ImageView cursorView; //游标
    public TextView tvProgress;
    public View progressView;
    public View progressBgView;

    public String url;
    /**
     * 1 makes the dialog non-cancelable; any other value leaves it cancelable by back.
     */
    public int isForce = 0; //是否强制更新
    public Context context;

    public DownloadProgressDialog(@NonNull Context context, String url, int isForce) {
        super(context);
        this.context = context;
        this.url = url;
        this.isForce = isForce;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 透明背景
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_upgrade_progress);
        tvProgress =  findViewById(R.id.xglotv_progress);
        progressView =  findViewById(R.id.xgloview_progress);
        progressBgView =  findViewById(R.id.xgloview_progress_bg);
        cursorView =  findViewById(R.id.xgloiv_cursor);
        GradientDrawable solidBg = (GradientDrawable) progressView.getBackground();
        solidBg.setColor(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, context.getTheme()));
        startDownload();

        if (isForce == 1) {
            setCancelable(false);
        }
    }

    @Override
    public void show() {
        super.show();
        // Posted so it runs after layout; before that progressBgView.getWidth() is 0 and the bar
        // would be sized to nothing.
        progressView.post(() -> resetProgress());
    }

    private void resetProgress() {
        updateProgress(0);
    }

    public final void updateProgress(int progress) {
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        int w = progressBgView.getWidth();
        // Multiplying before dividing keeps precision in integer math: a 600 px track at 25 gives
        // 150 px, whereas dividing 25 by 100 first would give 0.
        int newW = w * progress / 100;
        params.width = newW;
        progressView.setLayoutParams(params);
        // Centres the cursor on the bar's right end; with left 20, newW 150 and a 40 px cursor, x
        // is 150.
        cursorView.setX(progressView.getLeft() + newW - cursorView.getWidth() / 2);
        tvProgress.setX(progressView.getLeft() + newW - tvProgress.getWidth() / 2);
        tvProgress.setText(progress + "%");
        // The dialog closes as soon as progress reports 100, independent of the success callback.
        if (progress == 100) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public final void startDownload() {
        String url = this.url;
        String path = AppDirs.INSTANCE.downloadDir;
        String name = FileUtils.getFileName(url);
        String filePath = path + name;

        // 文件已存在
        if (FileUtils.isFileExists(filePath)) {
            File file = new File(filePath);
            // A file already present is reused only when it is over 15 MiB (15,728,640 bytes) and
            // parses as an APK; anything else is deleted so the download starts fresh.
            if (file.length() > 15 * 1024 * 1024 && AppUtils.getApkInfo(file) != null) { // 大于15M 且可解析
                AppUtils.installApp(filePath);
                Logger.info("=============>>> apk 文件存在 直接安装 " + filePath);
                // startDownload runs inside onCreate during the first show(), so the dismiss is
                // posted to run after showing finishes.
                progressView.post(this::dismiss);
                return;
            } else {
                // 删除不完整的 apk
                FileUtils.delete(filePath);
            }
        }

        File apkFile = new File(path, name);
        // Resumable GET into apkFile; progress and the outcome arrive through the listener below.
        EasyHttp.download((ParentActivity) context).method(HttpMethod.GET).file(apkFile).url(url).resumableTransfer(true)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onDownloadStart(File file) {
                        updateProgress(0);
                    }

                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        updateProgress(progress);
                    }

                    @Override
                    public void onDownloadEnd(File file) {
                        Logger.info("============>>> 下载 onCompleted");

                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        AppUtils.installApp(filePath);
                    }

                    @Override
                    public void onDownloadFail(File file, Throwable e) {
                        ErrorToast.show("下载失败：" + e.getMessage());
                        // The partial file is deleted so a later attempt does not find it and take
                        // the reuse branch above.
                        file.delete();
                        dismiss();
                    }
                }).start();
    }
}
