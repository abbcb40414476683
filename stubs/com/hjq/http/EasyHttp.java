// Stand-in for EasyHttp: entry points for POST requests and file downloads, and the main-thread hand-off.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.PostRequest;

public final class EasyHttp {

    private static Handler handler;

    private EasyHttp() {}

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    /** Runs r on the main thread (now if already there) unless owner's lifecycle has ended. */
    public static void runOnMain(LifecycleOwner owner, Runnable r) {
        Runnable guarded = () -> {
            if (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) r.run();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
            return;
        }
        synchronized (EasyHttp.class) {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
        }
        handler.post(guarded);
    }
}
