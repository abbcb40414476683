// Stand-in for the MQ ad SDK's embedded OkDownload (com.moqi.sdk.okdownload, obfuscated names kept): the download chain: the task and its connection.
package com.moqi.sdk.okdownload.core.download;

import com.moqi.sdk.okdownload.DownloadTask;
import com.moqi.sdk.okdownload.core.connection.a_2;

import java.io.IOException;

public class f_2 {
    private final DownloadTask task;
    private final a_2 connection;

    public f_2(DownloadTask task, a_2 connection) {
        this.task = task;
        this.connection = connection;
    }

    public DownloadTask k() {
        return task;
    }

    public a_2 f() throws IOException {
        return connection;
    }
}
