// Stand-in for the MQ ad SDK's embedded OkDownload (com.moqi.sdk.okdownload, obfuscated names kept): a download task, as far as the network policy needs it.
package com.moqi.sdk.okdownload;

public class DownloadTask {
    public final boolean wifiRequired;

    public DownloadTask(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }
}
