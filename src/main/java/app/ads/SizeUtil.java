/*
 * Turns a byte count into text with two decimals and a B, KB, MB or GB suffix, stepping units by
 * 1024.
 */
package app.ads;

import java.text.DecimalFormat;

public class SizeUtil {

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if(size == 0) return "0B";
        if(size < 1024){
            return df.format((double) size)+"B";
        }else if(size < 1024*1024){
            // Example: 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB".
            return df.format(size / 1024d)+"KB";
        }else if(size < 1024*1024*1024){
            return df.format(size / (1024*1024d))+"MB";
        }else{
            return df.format(size / (1024*1024*1024d))+"GB";
        }
    }
}
