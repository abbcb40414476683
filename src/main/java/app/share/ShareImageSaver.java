/*
 * Writes a bitmap to one fixed file under the app's external cache so it can be attached to a
 * share intent. saveBitmap checks storage, creates the directory, deletes any earlier image, then
 * compresses the bitmap into the file; every call reuses the same path.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageSaver {

    public static String FILE_NAME = "share_pic.jpg";

    /**
     * Built once when the class loads, so BaseApplication.getInstance() must already be set by
     * then.
     */
    public static String dirPath = BaseApplication.getInstance().getExternalCacheDir()
            + File.separator + "intentShare" + File.separator + "sharepic" + File.separator;

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File saveBitmap(Context context, Bitmap bitmap) {
        File file = null;
        // When external storage is not mounted nothing is written and the method returns null.
        if (isExternalStorageMounted()) {
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file = new File(dirPath, FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // A null bitmap falls back to the launcher icon, so a file is still produced.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher);
                }
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // The File is returned even if writing failed, because errors are only printed.
        return file;
    }
}
