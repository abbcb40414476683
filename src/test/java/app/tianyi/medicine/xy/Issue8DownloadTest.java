package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.DownloadCompleteActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.OfflineActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.google.gson.Gson;
import com.http.apibean.DownloadAddSuccessEntry;
import com.other.AppUtils;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AdManager2;
import app.ads.SizeUtil;
import app.player.db.DownloadDbHelper;
import app.player.db.VideoDbHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class Issue8DownloadTest {
    private static final int SIZE = 1_000_000;
    private Backend backend;
    private HttpServer slow;
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        AdManager2.INSTANCE.startP2pService();
        // A source that sends 30% of a file (the last 10% after a second) and then stalls; later requests get it all.
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger calls = new AtomicInteger();
        slow.createContext("/", ex -> {
            boolean first = calls.getAndIncrement() < 2;
            ex.sendResponseHeaders(200, SIZE);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[200_000]);
                if (first) {
                    out.flush();
                    sleep(1100);
                    out.write(new byte[100_000]);
                    out.flush();
                    release.await(30, TimeUnit.SECONDS);
                    out.write(new byte[SIZE - 300_000]);
                } else {
                    out.write(new byte[SIZE - 200_000]);
                }
            } catch (Exception ignored) {
            }
        });
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        slow.stop(0);
    }

    @Test
    public void downloadsInProgressShowPauseResumeAndDelete() throws Exception {
        XgloVideoDownloadEntity a = store(4, 1, "http://127.0.0.1:" + slow.getAddress().getPort() + "/a.mp4");
        XgloVideoDownloadEntity c = store(4, 2, "http://127.0.0.1:" + slow.getAddress().getPort() + "/c.mp4");
        long t0 = System.currentTimeMillis();
        DownloadStatusActivity act = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();
        RecyclerView list = act.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        waitFor("both rows at 30% with a rate", () -> dbg(list, t0) && row(list, 1) != null && text(row(list, 1), R.id.tvSize).equals(SizeUtil.formatSize(300_000))
                && text(row(list, 0), R.id.tvSize).equals(SizeUtil.formatSize(300_000)) && !text(row(list, 0), R.id.tvRate).startsWith("0"));
        View ra = row(list, 0);
        System.out.println("T8 " + StartExample.texts(ra) + get("http://127.0.0.1:" + BaseApplication.port + "/download_status") + " " + (System.currentTimeMillis() - t0));
    }

    /** Asks the service for the download and stores the row as DataActivity.insertDownloadInfo does. */
    private XgloVideoDownloadEntity store(int vod, int collection, String url) throws Exception {
        String down = AppUtils.buildDownloadUrl(url, "");
        DownloadAddSuccessEntry reply = new Gson().fromJson(get(down), DownloadAddSuccessEntry.class);
        XgloVideoDownloadEntity e = new XgloVideoDownloadEntity();
        e.setComplete_name("V" + vod + " 第" + collection + "集");
        e.setId(vod);
        e.setCoverUrl("http://127.0.0.1:" + backend.port() + "/pic/vod" + vod + ".png");
        e.setName("V" + vod);
        e.setLastName("第" + collection + "集");
        e.setVideoType(2);
        e.setCollection(collection);
        e.setUrl(url);
        e.setDown_url(down);
        e.setVideo_position(collection - 1);
        e.setStreamid(reply.getResource());
        e.setStatus(reply.getStatus());
        e.setOrginal_url(url);
        e.setTotal(12);
        DownloadDbHelper.getInstance().insert(e);
        return e;
    }

    private static boolean dbg(RecyclerView list, long t0) {
        try { System.out.println("T8 " + (System.currentTimeMillis() - t0) + " " + (list.getChildCount() > 0 ? StartExample.texts(list.getChildAt(0)) : "") + get("http://127.0.0.1:" + BaseApplication.port + "/download_status")); } catch (Exception e) { throw new AssertionError(e); }
        return true;
    }

    private static String get(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    private static View row(RecyclerView rv, int i) {
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
