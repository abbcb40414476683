/*
 * Settings screen that turns row taps into actions: going back, an upgrade check, a
 * confirm-then-clear cache dialog, the user agreement and privacy pages opened in WebsiteActivity,
 * a hidden tap counter that shows the channel name, an app relaunch and the ArchivingActivity
 * page. onCreate runs initClick before initData, because initData hides rows that initClick looks
 * up. Which rows show depends on the system config held by BaseApplication and on whether
 * AppConfig has the privacy module open.
 */
package androidx.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BaseApplication;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.http.apibean.OpenStatus;

import app.tianyi.medicine.xy.R;
import app.dialog.DialogFactory;
import app.dialog.UpgradeDialog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import app.ads.AppConfig;
import core.support.CacheCleaner;
import app.ads.Logger;

import java.io.File;

public class SettingActivity extends ParentActivity implements View.OnClickListener {

    public RelativeLayout rlBeian;

    public TextView tvTitle;

    public TextView tvCacheSize;

    public RelativeLayout rlProtocol;

    public RelativeLayout rlPrivate;

    public TextView tvVersionName;

    /**
     * How many taps within DURATION open the hidden toast.
     */
    public static final int COUNTS = 4;

    /**
     * Window in milliseconds, measured against SystemClock.uptimeMillis.
     */
    public static final long DURATION = 3000;

    /**
     * Uptimes of the most recent COUNTS taps on rlLook, oldest at index 0 and newest at the last
     * index.
     */
    public long[] mHits = new long[COUNTS];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initClick();
        initData();
    }

    private void initClick() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rlCheck).setOnClickListener(this);
        findViewById(R.id.rlClear).setOnClickListener(this);
        findViewById(R.id.rlLook).setOnClickListener(this);
        findViewById(R.id.layoutRestart).setOnClickListener(this);

        rlBeian = findViewById(R.id.rlBeian);
        rlBeian.setOnClickListener(this);
        // Only the exact string "1" shows the row; any other value hides it.
        if (BaseApplication.getInstance().getSysConf().getShow_beian().equals("1")) {
            rlBeian.setVisibility(View.VISIBLE);
        } else {
            rlBeian.setVisibility(View.GONE);
        }

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
        tvCacheSize = findViewById(R.id.tvCacheSize);

        rlProtocol = findViewById(R.id.rlProtocol);
        rlProtocol.setOnClickListener(this);
        rlPrivate = findViewById(R.id.rlPrivate);
        rlPrivate.setOnClickListener(this);
        tvVersionName = findViewById(R.id.tvVersionName);
        // Shows the app's version name from its package info.
        tvVersionName.setText(AppUtils.getAppVersionName());

    }


    /**
     * Relies on initClick having already assigned rlProtocol and rlPrivate.
     */
    public void initData() {
        if (!AppConfig.INSTANCE.isModuleOpen(OpenStatus.PRIVACY)) {
            rlProtocol.setVisibility(View.GONE);
            rlPrivate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivBack) {
            finish();
        } else if (vId == R.id.rlCheck) {
            UpgradeDialog.showUpgradeIfNeeded(true, AppConfig.INSTANCE.getUpgradeBean());
        } else if (vId == R.id.rlClear) {
            // The confirmation layout is inflated without a parent; DialogFactory hosts it as a
            // bottom dialog.
            View bottomView = LayoutInflater.from(this).inflate(R.layout.dialog_search_cache_clear, null, false);
            Dialog cacheClearDialog = DialogFactory.createBottomDialog(this, bottomView, true);
            bottomView.findViewById(R.id.tvCancel).setOnClickListener(v1 -> {
                cacheClearDialog.dismiss();
            });
            // The dialog is passed in so that clearCache closes it after the work is done.
            bottomView.findViewById(R.id.tvSure).setOnClickListener(v1 -> {
                clearCache(cacheClearDialog, v1);
            });
            cacheClearDialog.show();
        } else if (vId == R.id.rlProtocol) {
            Bundle extras = new Bundle();
            // The agreement and privacy branches differ only in the page title and the URL taken
            // from AppConfig.
            extras.putString("tpl_name", "用户协议");
            extras.putString("url", AppConfig.INSTANCE.getAgreementUrl());
            Intent intent = new Intent(this, WebsiteActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else if (vId == R.id.rlPrivate) {
            Bundle extras = new Bundle();
            extras.putString("tpl_name", "隐私协议");
            extras.putString("url", AppConfig.INSTANCE.getPrivacyUrl());
            Intent intent = new Intent(this, WebsiteActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else if (vId == R.id.rlLook) {
            xglocontinuousClick();
        } else if (vId == R.id.layoutRestart) {
            AppUtils.relaunchApp();

        } else if (vId == R.id.rlBeian) {
            startActivity(ArchivingActivity.class);
        }
    }

    /**
     * Shifts every stored tap one slot left and records the new tap last, then compares the oldest
     * with now. With COUNTS 4 and DURATION 3000, taps at 1000, 1800, 2600 and 3400 leave
     * [1000,1800,2600,3400]; 1000 >= 3400-3000 passes and the toast shows. If the first tap were
     * at 0 and the fourth at 3500, 0 >= 500 fails.
     */
    private void xglocontinuousClick() {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();

        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            //进行操作
            mHits = new long[COUNTS];

            ToastUtils.showShort("测试环境：false\n渠道号为：" + BaseApplication.getInstance().getChannelName());
        }
    }


    /**
     * Deletes the app-specific "_hc" directory, runs CacheCleaner.clearAll, and, if storage write
     * permission is granted, also deletes a "_hc" directory at the shared storage root and
     * refreshes the size label. It then recreates the app-specific "_hc" directory.
     */
    private void clearCache(Dialog dialog, View v) {
        try {
            // getExternalFilesDir("") resolves to the app's own external files directory.
            String path = BaseApplication.getInstance().getExternalFilesDir("").getAbsolutePath() + File.separator + "_hc";
            if (FileUtils.isFileExists(path)) {
                FileUtils.delete(path);
            }
            CacheCleaner.clearAll(this);

            // The shared directory is only touched with write permission, and tvCacheSize is only
            // updated inside this branch.
            if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String sharedCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "_hc";
                Logger.info("============>>> 读写权限 path = " + sharedCacheDir);
                if (FileUtils.isFileExists(sharedCacheDir)) {
                    File file = new File(sharedCacheDir);
                    CacheCleaner.deleteDir(file);
                }
                // The concatenation turns the value from getTotalCacheSize into text, shown as
                // returned.
                tvCacheSize.setText("" + CacheCleaner.getTotalCacheSize(this));
            }
            // Recreates the directory so the path exists again after clearing.
            FileUtils.createOrExistsDir(path);
            ToastUtils.showShort("缓存清理成功");
        } catch (Exception e) {
            ToastUtils.showShort("缓存清理失败");
        }
        // This sits outside the try, so the dialog closes even when a step throws. A throw skips
        // the remaining steps and shows the failure toast instead.
        dialog.dismiss();
    }
}
