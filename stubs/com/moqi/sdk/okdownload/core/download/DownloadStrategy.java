// Stand-in for the MQ ad SDK's embedded OkDownload (com.moqi.sdk.okdownload, obfuscated names kept): the network checks run before a connection opens.
package com.moqi.sdk.okdownload.core.download;

import com.blankj.utilcode.util.NetworkUtils;
import com.moqi.sdk.okdownload.DownloadTask;

import java.io.IOException;
import java.net.UnknownHostException;

public class DownloadStrategy {
    /** A task that only runs on Wi-Fi fails off Wi-Fi. */
    public void a(DownloadTask task) throws IOException {
        if (task.wifiRequired && !NetworkUtils.isWifiConnected()) throw new IOException("Only allows downloading this task on the wifi network type!");
    }

    /** Fails when there is no network at all. */
    public void a() throws UnknownHostException {
        if (!NetworkUtils.isConnected()) throw new UnknownHostException("network is not available!");
    }
}
