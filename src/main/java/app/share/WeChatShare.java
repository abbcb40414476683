/*
 * Launches WeChat's own share screens, for a chat or for the timeline, through explicit SEND
 * intents from a given Activity. getInstance keeps one static object bound to the latest Activity;
 * shareImage and shareToTimeline each consult AppInstallChecker, attach the file as an
 * EXTRA_STREAM URI when it exists, start the target screen and turn any exception into a toast.
 */
package app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class WeChatShare {
    public Context context;
    public Activity activity;
    
    /**
     * Static reference to an object holding an Activity; the leak lint warning is suppressed, and
     * getInstance replaces the object when another Activity asks.
     */
    @SuppressLint("StaticFieldLeak")
    public static WeChatShare instance;

    public WeChatShare(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    /**
     * The instance is kept while the same Activity asks again; another Activity gets a new one.
     */
    public static WeChatShare getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new WeChatShare(activity);
        }
        return instance;
    }

    /**
     * When file is null, not a regular file or missing, the share screen still opens, just
     * without an EXTRA_STREAM attachment.
     */
    public void shareImage(File file, boolean isImage) {
        try {
            if (AppInstallChecker.isWeChatInstalled(activity)) {
                Intent shareInt = new Intent();
                // The explicit component names WeChat's package and activity, so no chooser
                // appears; if that activity is absent, startActivity throws and the catch shows
                // the failure toast.
                ComponentName componentName = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareImgUI");
                shareInt.setComponent(componentName);
                shareInt.setAction("android.intent.action.SEND");
                if (isImage)   //分享图片
                {
                    shareInt.setType("image/*");
                } else {
                    shareInt.setType("*/*");
                }

                if (file != null && file.isFile() && file.exists()) {
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(context,
                                "app.tianyi.medicine.xy.UtlFileProvider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                    shareInt.putExtra(Intent.EXTRA_STREAM, fileUri);
                }
                // The share screen starts in a new task, with that task cleared first.
                shareInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(shareInt);
            } else {
                // The toast says, in Chinese, that the WeChat client must be installed.
                Toast.makeText(activity, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "打开微信失败", Toast.LENGTH_LONG).show();
        }
    }

    public void shareToTimeline(File file) {
        try {
            if (AppInstallChecker.isWeChatInstalled(activity)) {
                Intent intent = new Intent();
                ComponentName componentName = new
                        ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.SEND");
                intent.setType("image/*");

                if (file != null && file.isFile() && file.exists()) {
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(activity,
                                "app.tianyi.medicine.xy.UtlFileProvider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                }

                // Unlike shareImage, this launches for a result with request code 101 and does not
                // clear the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 101);
            } else {
                Toast.makeText(activity, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "打开微信朋友圈失败", Toast.LENGTH_LONG).show();
        }
    }
}
