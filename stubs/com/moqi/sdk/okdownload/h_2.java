// Stand-in for the MQ ad SDK's embedded OkDownload (com.moqi.sdk.okdownload, obfuscated names kept): the OkDownload singleton; f() is its download strategy.
package com.moqi.sdk.okdownload;

import com.moqi.sdk.okdownload.core.download.DownloadStrategy;

public class h_2 {
    private static final h_2 OK_DOWNLOAD = new h_2();
    private final DownloadStrategy strategy = new DownloadStrategy();

    public static h_2 j() {
        return OK_DOWNLOAD;
    }

    public DownloadStrategy f() {
        return strategy;
    }
}
