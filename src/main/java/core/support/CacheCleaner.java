/*
 * Static helpers over the context's internal and external cache folders: clearing both, deleting a
 * given folder, and summing both sizes into a readable string.
 */
package core.support;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/** The app's cache folders (internal and external). */
public class CacheCleaner {

    public static void clearAll(Context context) {
        FileUtils.deleteAllInDir(context.getCacheDir());
        FileUtils.deleteAllInDir(context.getExternalCacheDir());
    }

    public static boolean deleteDir(File dir) {
        return FileUtils.delete(dir);
    }

    /** Formatted, e.g. "1.250MB". */
    public static String getTotalCacheSize(Context context) {
        // Clamps a negative length to 0, so a missing folder does not lower the total. Example:
        // 1,310,720 bytes in all gives 1.25 of 1,048,576, shown as "1.250MB".
        long size = Math.max(0, FileUtils.getLength(context.getCacheDir()))
                + Math.max(0, FileUtils.getLength(context.getExternalCacheDir()));
        return ConvertUtils.byte2FitMemorySize(size);
    }
}
