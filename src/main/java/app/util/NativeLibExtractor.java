/*
 * Copies the .so files under lib/<system>/ from a zip archive into a directory, and resolves which
 * component an Intent targets, honouring plugin extras.
 */
package app.util;

import android.content.ComponentName;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class NativeLibExtractor {
    /**
     * Returns true when no lib/ entry is met or at least one library is copied, and false when
     * lib/ entries exist but none match. Example: with system "x86" and only lib/arm64-v8a/a.so,
     * it returns false.
     */
    public static boolean extractLibs(
            ZipFile zipFile, String system, File dir)
            throws IOException {

        String libDir = "lib/" + system + "/";
        byte[] readBuffer = null;
        boolean firstTime = true;
        boolean extracted = false;

        // Entries are expected in name order, so only the run starting with 'l' is scanned.
        for (var enumeration = zipFile.entries();
             enumeration.hasMoreElements();) {
            var entry = enumeration.nextElement();
            var entryName = entry.getName();

            int c = entryName.charAt(0);
            if (c < 'l') {
                continue;
            } else if (c > 'l') {
                break;
            } else if (firstTime && !entryName.startsWith("lib/")) {
                continue;
            }

            int readNum;

            if (entryName.endsWith(".so") &&
                    entryName.startsWith(libDir)) {
                // The 8192-byte buffer is allocated on the first match and reused; allocating it
                // also records that a library was extracted.
                if (readBuffer == null) {
                    readBuffer = new byte[8192];
                    extracted = true;
                }

                // Only the last path segment is kept, so nested entries land directly in dir, and
                // an existing file of the same name is overwritten.
                String file = entryName.substring(entryName.lastIndexOf('/') + 1);
                File lib = new File(dir, file);
                OutputStream out = new FileOutputStream(lib);

                InputStream in = zipFile.getInputStream(entry);

                BufferedInputStream bis = new BufferedInputStream(in);
                BufferedOutputStream bos = new BufferedOutputStream(out);

                try {
                    while ((readNum = bis.read(readBuffer)) > 0)
                        bos.write(readBuffer, 0, readNum);

                    bos.flush();
                } catch (IOException e) {
                    // The unflushed buffer is dropped with the partial file.
                    out.close();
                    bis.close();
                    lib.delete();
                    throw e;
                }
                bos.close();
                out.close();

                bis.close();
                in.close();
            }

            firstTime = false;
        }
        return firstTime || extracted;
    }

    /**
     * With the isPlugin extra set, the component is built from the target.package and
     * target.activity extras; a null Intent gives null.
     */
    public static ComponentName getComponentName(Intent intent) {
        if (intent == null)
            return null;
        if (intent.getBooleanExtra("isPlugin", false)) {
            String targetPackage = intent.getStringExtra("target.package");
            String targetActivity = intent.getStringExtra("target.activity");
            return new ComponentName(targetPackage, targetActivity);
        }
        return intent.getComponent();
    }
}
