/*
 * Offers an app upgrade described by an UpgradeApi.Bean. showUpgradeIfNeeded opens the dialog on
 * the top activity when the bean's version code is newer than the installed one. The update button
 * then launches a configured package, starts an in-app APK download through
 * DownloadProgressDialog, or opens the URL in a browser. A forced upgrade (is_force 1) hides the
 * later button and blocks back and cancel, and no button in the dialog dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.CollectActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.FeedbackActivity;
import androidx.activity.ViewhistoryActivity;
import androidx.annotation.NonNull;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.ToastUtils;
import com.http.api.UpgradeApi;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import app.ads.AppConfig;
import app.ads.Logger;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    public UpgradeApi.Bean bean;
    public Context context;

    public UpgradeDialog(@NonNull Context context, UpgradeApi.Bean bean) {
        super(context);
        this.context = context;
        this.bean = bean;
    }

    // .show 弹出升级对话框
    // 没有更新返回false
    public static boolean showUpgradeIfNeeded(boolean toast, UpgradeApi.Bean bean) {
        try {
            if (bean != null && bean.getVersion_code() > AppUtils.getAppVersionCode()) {
                new UpgradeDialog(ActivityUtils.getTopActivity(), bean).show();
                Logger.info("========>>> 包升级更新：${it.url}");
                return true;
            } else if (toast) {
                ToastUtils.showShort("已经是最新版本");
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back only closes a non-forced upgrade; for is_force 1 it is ignored.
        if (bean.getIs_force() != 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvFeedback) {
            FeedbackActivity.invoke(getContext());
        }
        else if (v.getId() == R.id.xglotv_think) {
            this.dismiss();
        }
        else if (v.getId() == R.id.xglotv_update) {
            String pkgName = BaseApplication.getInstance().getSysConf().getPackage_name();
            // A non-empty configured package that is already installed is launched instead of
            // upgrading this app.
            if (!TextUtils.isEmpty(pkgName) && AppUtils.isAppInstalled(pkgName)) {
                ActivityUtils.startActivity(IntentUtils.getLaunchAppIntent(pkgName));
            } else {
                // is_web 0 downloads in-app, and is_web 1 with a URL opens it with ACTION_VIEW;
                // any other value, or an empty URL, does nothing here.
                if (bean.getIs_web() == 0) {
                    new DownloadProgressDialog(context, bean.getUrl(), bean.getIs_force()).show();
                } else if (bean.getIs_web() == 1 && !TextUtils.isEmpty(bean.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                    context.startActivity(intent);
                }
                // Only is_force 0 dismisses; a forced upgrade keeps this dialog open.
                if (bean.getIs_force() == 0) {
                    dismiss();
                }
            }
        }
        else if (v.getId() == R.id.tvcollect){
            CollectActivity.invoke(ActivityUtils.getTopActivity(), false);
        }
        else if (v.getId() == R.id.tvhistory){
            ViewhistoryActivity.invoke(ActivityUtils.getTopActivity(), false);
        }
        else if (v.getId() == R.id.tvdownload){
            DownloadStatusActivity.invoke(ActivityUtils.getTopActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_promptview);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.4f;
        window.setAttributes(windowParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 绑定下载按钮
        findViewById(R.id.xglotv_update).setOnClickListener(this);
        findViewById(R.id.tvFeedback).setOnClickListener(this);
        findViewById(R.id.tvcollect).setOnClickListener(this);
        findViewById(R.id.tvhistory).setOnClickListener(this);
        findViewById(R.id.tvdownload).setOnClickListener(this);
        TextView think = findViewById(R.id.xglotv_think);
        think.setOnClickListener(this);
        // Forced mode sets cancelable to false and hides the later button; otherwise the button is
        // shown and the dialog is cancelable.
        if (bean.getIs_force() == 1) { // 强制更新
            setCancelable(false);
            think.setVisibility(View.GONE);
        } else {
            think.setVisibility(View.VISIBLE);
            setCancelable(true);
        }
        // Intro text is applied only when present; otherwise tvDes keeps its layout text.
        if (!TextUtils.isEmpty(bean.getIntro())){
            AppConfig.INSTANCE.setLinkText(bean.getIntro(), findViewById(R.id.tvDes));
        }
    }
}
