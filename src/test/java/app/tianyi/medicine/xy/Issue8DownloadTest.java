package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.DownloadCompleteActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.OfflineActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.google.gson.Gson;
import com.http.apibean.DownloadAddSuccessEntry;
import com.http.apibean.DownloadInfoEntry;
import com.quarevex.DownloadCompleteFg;
import com.quarevex.DownloadVideoFg;
import com.blankj.utilcode.util.SDCardUtils;
import com.other.AppUtils;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AdManager2;
import app.ads.Base64Codec;
import app.ads.SizeUtil;
import app.entity.WatchHistoryRecord;
import app.player.db.HistoryDbHelper;
import app.player.db.DownloadDbHelper;
import app.player.db.VideoDbHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;
import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue8DownloadTest.SpeedShadow.class)
public class Issue8DownloadTest {
    /** Robolectric's media player has no playback speed; this one keeps what DKPlayer sets. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }
    }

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
        // A source that sends 30% of a file at once, then a byte every 200 ms until released; later requests get it all.
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger calls = new AtomicInteger();
        slow.createContext("/", ex -> {
            boolean first = calls.getAndIncrement() < 2;
            ex.sendResponseHeaders(200, SIZE);
            try (OutputStream out = ex.getResponseBody()) {
                int sent = 300_000;
                out.write(new byte[sent]);
                for (; first && !release.await(200, TimeUnit.MILLISECONDS); sent++) {
                    out.write(0);
                    out.flush();
                }
                out.write(new byte[SIZE - sent]);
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
        DownloadStatusActivity act = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();
        DownloadVideoFg fg = (DownloadVideoFg) act.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fg.recyclerView;
        waitFor("both rows downloading with a rate", () -> row(list, 1) != null && info(fg, 0).getDownload_rate() > 0 && info(fg, 1).getDownload_rate() > 0);
        View ra = row(list, 0);
        DownloadInfoEntry ia = info(fg, 0);
        assertEquals(2, ia.getDownload_status());
        assertEquals("V4 第1集", text(ra, R.id.tvTitle));
        assertEquals(30, ((ProgressBar) ra.findViewById(R.id.progressBar)).getProgress());
        assertEquals(SizeUtil.formatSize(ia.getDownload_rate()) + "/s", text(ra, R.id.tvRate));
        assertEquals(SizeUtil.formatSize(ia.getDownload_size()), text(ra, R.id.tvSize));
        assertFalse(ra.findViewById(R.id.tvState).isShown());
        // delete the second: gone from the service (file too) and from the store
        row(list, 1).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        waitFor("c gone from the service", () -> status(c).equals("[]"));
        assertEquals(1, DownloadDbHelper.getInstance().getAll().size());
        assertEquals(1, list.getAdapter().getItemCount());
        // a tap pauses a; the next poll of the service shows it paused
        Object tapped = fg.downloadAdapter.getData().get(0);
        row(list, 0).performClick();
        waitFor("a paused", () -> fg.downloadAdapter.getData().get(0) != tapped && info(fg, 0).getDownload_status() == 3
                && text(row(list, 0), R.id.tvState).equals("暂停中"));
        // a second tap resumes it; the service finishes it and the row moves to the finished tab
        row(list, 0).performClick();
        waitFor("a finished", () -> DownloadDbHelper.getInstance().getAll().get(0).getComplete() == 1);
        assertEquals(SIZE, DownloadDbHelper.getInstance().getAll().get(0).getSize());
        waitFor("empty list", () -> fg.tvEmpty.isShown());
    }

    @Test
    public void finishedDownloadsGroupByVideoAndDeleteAGroup() throws Exception {
        DownloadCompleteFg fg = finished();
        List<XgloVideoDownloadEntity> rows = DownloadDbHelper.getInstance().getAll();
        View group = rowTitled(fg.recyclerView, "V4"), single = rowTitled(fg.recyclerView, "V1 第1集");
        assertEquals("共2集", text(group, R.id.tvSetNum));
        assertEquals(SizeUtil.formatSize(rows.get(0).getSize() + rows.get(1).getSize()), text(group, R.id.tvSize));
        assertTrue(rows.get(0).getSize() > 0);
        assertEquals("", text(single, R.id.tvSetNum));
        assertEquals(SizeUtil.formatSize(rows.get(2).getSize()), text(single, R.id.tvSize));
        assertEquals("已用" + SizeUtil.formatSize(SDCardUtils.getExternalTotalSize() - SDCardUtils.getExternalAvailableSize())
                + "，可用" + SizeUtil.formatSize(SDCardUtils.getExternalAvailableSize()), fg.tvsdcard.getText().toString());
        group.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        waitFor("the group gone from the service", () -> status(rows.get(0)).equals("[]") && status(rows.get(1)).equals("[]"));
        assertEquals(1, DownloadDbHelper.getInstance().getAll().size());
        assertEquals(1, fg.downloadCompleteBeans.size());
        assertEquals("V1 第1集", text(row(fg.recyclerView, 0), R.id.tvTitle));
    }

    @Test
    public void aGroupOpensItsEpisodesAndOneEpisodeOpensOfflinePlay() throws Exception {
        DownloadCompleteFg fg = finished();
        rowTitled(fg.recyclerView, "V4").performClick();
        Intent episodes = shadowOf(fg.getActivity()).getNextStartedActivity();
        assertEquals(DownloadCompleteActivity.class.getName(), episodes.getComponent().getClassName());
        DownloadCompleteActivity act = Robolectric.buildActivity(DownloadCompleteActivity.class, episodes).setup().get();
        RecyclerView list = act.findViewById(R.id.recyclerView);
        assertEquals("V4 第2集", text(row(list, 1), R.id.tvTitle));
        row(list, 1).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, ((XgloVideoDownloadEntity) play.getSerializableExtra("videoDownloadEntry")).getCollection());
        rowTitled(fg.recyclerView, "V1 第1集").performClick();
        play = shadowOf(fg.getActivity()).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((XgloVideoDownloadEntity) play.getSerializableExtra("videoDownloadEntry")).getId());
    }

    @Test
    public void offlinePlayGoesThroughTheServiceWithControlsAndSavesHistory() throws Exception {
        XgloVideoDownloadEntity e = store(4, 2, media(4, 2));
        waitFor("downloaded", () -> status(e).contains("\"download_status\":4"));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<OfflineActivity> ctl = Robolectric.buildActivity(OfflineActivity.class,
                new Intent().putExtra("videoDownloadEntry", e)).setup();
        OfflineActivity act = ctl.get();
        VideoView video = (VideoView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        String url = ReflectionHelpers.getField(video, "mUrl");
        assertEquals("http://127.0.0.1:" + BaseApplication.port + "/resource.m3u8?src=" + Base64Codec.encodeString(media(4, 2)), url);
        assertTrue(get(url).startsWith("#EXTM3U"));
        assertTrue(video.isFullScreen());
        waitFor("playing", video::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long pos = video.getCurrentPosition();
        act.findViewById(R.id.ivFastForward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.getCurrentPosition() >= pos + 15_000);
        TextView speed = act.findViewById(R.id.tvSpeed);
        speed.performClick();
        RecyclerView speeds = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        row(speeds, 3).performClick();
        assertEquals(1.5f, video.getSpeed(), 0.001);
        assertEquals("倍速(1.5x)", speed.getText().toString());
        // a long press plays at 2.5x with the hint shown; letting go restores the speed
        View controller = ReflectionHelpers.getField(video, "mVideoController");
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2.5f, video.getSpeed(), 0.001);
        assertTrue(StartExample.texts(controller).contains("2.5X 快进中"));
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, 300, 0));
        assertEquals(1.5f, video.getSpeed(), 0.001);
        assertFalse(StartExample.texts(controller).contains("2.5X 快进中"));
        act.findViewById(R.id.fullscreen).performClick();
        assertFalse(video.isFullScreen());
        act.findViewById(R.id.fullscreen).performClick();
        assertTrue(video.isFullScreen());
        // leaving saves where it stopped
        long at = video.getCurrentPosition();
        ctl.pause();
        WatchHistoryRecord h = HistoryDbHelper.getInstance().queryAll().get(0);
        assertEquals(4, h.getVideoId());
        assertEquals("V4 第2集", h.getTitle());
        assertEquals(at, h.getPosition());
        assertEquals(60_000, h.getDuration());
    }

    /** Three episodes (two of video 4, one of video 1) downloaded through the service, shown once it reports them done. */
    private DownloadCompleteFg finished() throws Exception {
        store(4, 1, media(4, 1));
        store(4, 2, media(4, 2));
        store(1, 1, media(1, 1));
        DownloadStatusActivity act = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();
        DownloadCompleteFg fg = (DownloadCompleteFg) act.getSupportFragmentManager().getFragments().get(1);
        waitFor("finished rows", () -> fg.downloadCompleteBeans.size() == 2 && row(fg.recyclerView, 1) != null);
        return fg;
    }

    private String media(int vod, int ep) {
        return "http://127.0.0.1:" + backend.port() + "/media/" + vod + "/" + ep + ".m3u8";
    }

    private static View rowTitled(RecyclerView rv, String title) {
        for (int i = 0; row(rv, i) != null; i++) if (text(rv.getChildAt(i), R.id.tvTitle).equals(title)) return rv.getChildAt(i);
        throw new AssertionError("no row " + title);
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

    private static String status(XgloVideoDownloadEntity e) {
        try {
            return get("http://127.0.0.1:" + BaseApplication.port + "/download_status?resource=" + e.getStreamid());
        } catch (Exception x) {
            throw new AssertionError(x);
        }
    }

    private static DownloadInfoEntry info(DownloadVideoFg fg, int i) {
        return fg.downloadAdapter.getData().get(i).getDownloadInfoEntry();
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
