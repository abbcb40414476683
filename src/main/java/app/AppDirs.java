/*
 * Singleton holding the ad SDK id strings and the app's download directory. The constructor
 * creates the download folder under external files, or under internal files when
 * getExternalFilesDir returns null. It stores the path with a trailing separator, so callers can
 * append a file name directly.
 */
package app;

import android.content.Context;

import com.BaseApplication;

import java.io.File;

/** Ad SDK ids (compared with String.valueOf(sdk_id)) and the app's download folder. */
public final class AppDirs {

    public static final AppDirs INSTANCE = new AppDirs();

    public final String ownSdkId = "1";
    public final String mqSdkId = "2";
    public final String taodouSdkId = mqSdkId;
    public final String tagSdkId = mqSdkId;
    public final String hjSdkId = "3";
    public final String huijingSdkId = hjSdkId;
    public final String osetSdkId = "4";
    /** Ends with a separator. */
    public final String downloadDir;

    private AppDirs() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        downloadDir = dir.getAbsolutePath() + File.separator;
    }
}
