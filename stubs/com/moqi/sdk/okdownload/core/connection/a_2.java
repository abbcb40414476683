// Stand-in for the MQ ad SDK's embedded OkDownload (com.moqi.sdk.okdownload, obfuscated names kept): a download connection; g() executes it and gives the connected result (a_3).
package com.moqi.sdk.okdownload.core.connection;

import java.io.IOException;

public interface a_2 {
    a_3 g() throws IOException;

    interface a_3 {
    }
}
