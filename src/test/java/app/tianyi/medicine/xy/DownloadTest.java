/*
 * Robolectric tests for the download manager and offline playback, driven through the app's local
 * download service and the TestSupport backend. A private HTTP server stands in for a slow source:
 * its first two requests stop at 30% of a 1,000,000-byte file and trickle bytes, and later
 * requests get the whole file. store() asks the service for a download and inserts the row the app
 * would keep. The tests then open the in-progress or finished tab of DownloadStatusActivity, or
 * OfflineActivity, and compare views with what the service reports.
 */
package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.google.gson.Gson;
import com.http.apibean.DownloadAddSuccessEntry;
import com.http.apibean.DownloadInfoEntry;
import com.quarevex.DownloadCompleteFg;
import com.quarevex.DownloadVideoFg;
import com.other.AppUtils;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AppConfig;
import app.ads.Base64Codec;
import app.ads.SizeUtil;
import app.entity.WatchHistoryRecord;
import app.player.db.HistoryDbHelper;
import app.player.db.DownloadDbHelper;
import app.player.db.VideoDbHelper;
import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.SpeedShadow.class)
public class DownloadTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    /**
     * Byte length of every slow-source response; 300_000 bytes sent up front is the 30% the
     * progress bar shows.
     */
    private static final int SIZE = 1_000_000;
    private HttpServer slow;
    /**
     * Counted down only in tearDown, so trickling responses end there; until then only the request
     * counter decides who gets full data.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        // Starts the app's local service, which the store(), status() and local() helpers rely on.
        AppConfig.INSTANCE.startP2pService();
        // Source: 30% of a file, then a byte per 200 ms until released (first two requests); later ones get it all.
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger calls = new AtomicInteger();
        slow.createContext("/", ex -> {
            // The a.mp4 and c.mp4 requests are calls 0 and 1 and trickle; a resumed or retried
            // download is call 2 or later and gets everything at once.
            boolean first = calls.getAndIncrement() < 2;
            // The declared length lets the service know the total, so 300_000 sent reads as 30%.
            ex.sendResponseHeaders(200, SIZE);
            try (OutputStream out = ex.getResponseBody()) {
                int sent = 300_000;
                out.write(new byte[sent]);
                // One byte every 200 ms while the latch waits; sent counts them, so the final
                // write tops the body up to exactly SIZE.
                for (; first && !release.await(200, TimeUnit.MILLISECONDS); sent++) {
                    out.write(0);
                    out.flush();
                }
                out.write(new byte[SIZE - sent]);
            } catch (Exception ignored) {
            }
        });
        // A cached pool keeps a stalled trickle from blocking other requests.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
    }

    @After
    public void tearDown() {
        // Released before stopping, so trickling handlers finish instead of blocking.
        release.countDown();
        slow.stop(0);
    }

    @Test
    public void downloadsInProgressShowPauseResumeAndDelete() {
        String src = "http://127.0.0.1:" + slow.getAddress().getPort();
        store(4, 1, src + "/a.mp4");
        XgloVideoDownloadEntity c = store(4, 2, src + "/c.mp4");
        XgloVideoDownloadEntity lost = store(5, 3, media(5, 3));
        // The third row is finished; type=5 then leaves it in the store with no service entry,
        // which the list shows as an error.
        done(lost);
        get(local("/download_control?type=5&resource=" + lost.getStreamid()));
        DownloadVideoFg fg = (DownloadVideoFg) tab(0);
        RecyclerView list = fg.recyclerView;
        // A non-null row 2 means all three rows are laid out; both slow downloads must report a
        // rate above zero.
        waitFor("two rows downloading with a rate", () -> row(list, 2) != null && info(fg, 0).getDownload_rate() > 0 && info(fg, 1).getDownload_rate() > 0);
        View ra = row(list, 0);
        DownloadInfoEntry ia = info(fg, 0);
        assertEquals("V4 第1集", text(ra, R.id.tvTitle));
        assertEquals(30, ((ProgressBar) ra.findViewById(R.id.progressBar)).getProgress());
        assertEquals(SizeUtil.formatSize(ia.getDownload_rate()) + "/s", text(ra, R.id.tvRate));
        assertEquals(SizeUtil.formatSize(ia.getDownload_size()), text(ra, R.id.tvSize));
        // The state text is hidden while a row downloads.
        assertFalse(ra.findViewById(R.id.tvState).isShown());
        // one the service lost shows an error
        assertEquals("下载错误,点击重试", text(row(list, 2), R.id.tvState));
        // delete: gone from the service and the store
        row(list, 1).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        // "[]" from the status endpoint means the service no longer has the stream; the store
        // drops from 3 rows to 2.
        waitFor("c gone from the service", () -> status(c).equals("[]"));
        assertEquals(2, DownloadDbHelper.getInstance().getAll().size());
        // a tap pauses; the next poll shows it paused
        Object tapped = fg.downloadAdapter.getData().get(0);
        row(list, 0).performClick();
        // A poll replaces the adapter's items, so a new object at position 0 with status 3 means
        // the pause was read back.
        waitFor("a paused", () -> fg.downloadAdapter.getData().get(0) != tapped && info(fg, 0).getDownload_status() == 3
                && text(row(list, 0), R.id.tvState).equals("暂停中"));
        // a tap resumes it, one on the failed row asks again; both finish and leave this tab
        row(list, 0).performClick();
        row(list, 1).performClick();
        // The resumed and retried requests are new source calls and get the full file, so both
        // finish and the tab shows its empty view.
        waitFor("both finished", () -> fg.tvEmpty.isShown());
        assertEquals(SIZE, DownloadDbHelper.getInstance().getAll().get(0).getSize());
    }

    @Test
    public void finishedDownloadsGroupByVideoAndDeleteAGroup() {
        DownloadCompleteFg fg = finished();
        List<XgloVideoDownloadEntity> rows = DownloadDbHelper.getInstance().getAll();
        View group = rowTitled(fg.recyclerView, "V4"), single = rowTitled(fg.recyclerView, "V1 第1集");
        assertEquals("共2集", text(group, R.id.tvSetNum));
        // A group's size is the sum of its episodes' stored sizes.
        assertEquals(SizeUtil.formatSize(rows.get(0).getSize() + rows.get(1).getSize()), text(group, R.id.tvSize));
        assertTrue(rows.get(0).getSize() > 0);
        // A single episode shows no set count.
        assertEquals("", text(single, R.id.tvSetNum));
        assertEquals(SizeUtil.formatSize(rows.get(2).getSize()), text(single, R.id.tvSize));
        assertTrue(fg.tvsdcard.getText().toString().matches("已用[\\d.]+[KMGT]?B，可用[\\d.]+[KMGT]?B"));
        group.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        // Deleting a group removes both episodes from the service and the store, leaving V1's row.
        waitFor("the group gone from the service", () -> status(rows.get(0)).equals("[]") && status(rows.get(1)).equals("[]"));
        assertEquals(1, DownloadDbHelper.getInstance().getAll().size());
        assertEquals(1, fg.downloadCompleteBeans.size());
    }

    @Test
    public void aGroupOpensItsEpisodesAndOneEpisodeOpensOfflinePlay() {
        DownloadCompleteFg fg = finished();
        rowTitled(fg.recyclerView, "V4").performClick();
        // Tapping a group opens DownloadCompleteActivity; its episode rows then open
        // OfflineActivity with the entity as an extra.
        Intent episodes = started(fg.getActivity(), DownloadCompleteActivity.class);
        DownloadCompleteActivity act = Robolectric.buildActivity(DownloadCompleteActivity.class, episodes).setup().get();
        RecyclerView list = act.findViewById(R.id.recyclerView);
        assertEquals("V4 第2集", text(row(list, 1), R.id.tvTitle));
        row(list, 1).performClick();
        assertEquals(2, played(started(act, OfflineActivity.class)).getCollection());
        rowTitled(fg.recyclerView, "V1 第1集").performClick();
        assertEquals(1, played(started(fg.getActivity(), OfflineActivity.class)).getId());
    }

    @Test
    public void offlinePlayGoesThroughTheServiceWithControlsAndSavesHistory() {
        XgloVideoDownloadEntity e = store(4, 2, media(4, 2));
        done(e);
        ActivityController<OfflineActivity> ctl = offline(e, 0);
        OfflineActivity act = ctl.get();
        VideoView video = video(ctl);
        // VideoView keeps the URL in a private field, read here by reflection.
        String url = ReflectionHelpers.getField(video, "mUrl");
        // Offline play still goes through the service, with src set to the Base64 of the original
        // playlist URL.
        assertEquals(local("/resource.m3u8?src=" + Base64Codec.encodeString(media(4, 2))), url);
        String playlist = get(url);
        assertTrue(playlist.startsWith("#EXTM3U"));
        // offline: the downloaded playlist names segments kept by the service, not the source's
        String segment = playlist.split("\n(?!#)")[1].split("\n")[0];
        assertTrue(segment, segment.startsWith("file/" + e.getStreamid() + "."));
        // The service's copy of the segment must equal the source's first segment byte for byte.
        assertEquals(get(media(4, 2).replace(".m3u8", "/0.ts")), get(local("/" + segment)));
        assertTrue(video.isFullScreen());
        waitFor("playing", video::isPlaying);
        // long press: 2.5x and the hint until let go (task by task: above 1x DKPlayer's progress poll may loop at no delay)
        View controller = ReflectionHelpers.getField(video, "mVideoController");
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        // Steps the main looper one task at a time, at most 100, until the long press takes
        // effect.
        for (int i = 0; i < 100 && video.getSpeed() == 1f; i++) shadowOf(Looper.getMainLooper()).runToNextTask();
        assertEquals(2.5f, video.getSpeed(), 0.001);
        assertTrue(StartExample.texts(controller).contains("2.5X 快进中"));
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, 300, 0));
        assertEquals(1f, video.getSpeed(), 0.001);
        assertFalse(StartExample.texts(controller).contains("2.5X 快进中"));
        TextView speed = act.findViewById(R.id.tvSpeed);
        speed.performClick();
        RecyclerView speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        // Speed popup row 0 is 0.5x, as in the online player.
        row(speeds, 0).performClick();
        assertEquals(0.5f, video.getSpeed(), 0.001);
        assertEquals("倍速(0.5x)", speed.getText().toString());
        long pos = video.getCurrentPosition();
        act.findViewById(R.id.ivFastForward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fast forward moves at least 15 s; idling first lets the seek apply.
        assertTrue(video.getCurrentPosition() >= pos + 15_000);
        act.findViewById(R.id.fullscreen).performClick();
        assertFalse(video.isFullScreen());
        act.findViewById(R.id.fullscreen).performClick();
        assertTrue(video.isFullScreen());
        // leaving saves where it stopped
        long at = video.getCurrentPosition();
        // Pausing writes a history row with the stopped position and the provider's 60_000 ms
        // duration.
        ctl.pause();
        WatchHistoryRecord h = HistoryDbHelper.getInstance().queryAll().get(0);
        assertEquals(4, h.getVideoId());
        assertEquals("V4 第2集", h.getTitle());
        assertEquals(at, h.getPosition());
        assertEquals(60_000, h.getDuration());
    }

    @Test
    public void offlinePlayWithoutAnOriginalUrlPlaysItsOwnAndSavesNoHistoryBeforePlaying() {
        // The entity has only a file URL and no original URL; media that never prepares leaves the
        // pause without history.
        XgloVideoDownloadEntity e = new XgloVideoDownloadEntity();
        e.setUrl("file:///sdcard/a.mp4");
        ActivityController<OfflineActivity> ctl = offline(e, -1);
        assertEquals("file:///sdcard/a.mp4", ReflectionHelpers.getField(video(ctl), "mUrl"));
        ctl.pause();
        assertTrue(HistoryDbHelper.getInstance().queryAll().isEmpty());
    }

    /** The offline player for e, with media that takes prepareMs to get ready (-1: never). */
    private static ActivityController<OfflineActivity> offline(XgloVideoDownloadEntity e, int prepareMs) {
        // Every source reports 60 s of media that prepares after prepareMs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, prepareMs));
        return Robolectric.buildActivity(OfflineActivity.class, new Intent().putExtra("videoDownloadEntry", e)).setup();
    }

    private static VideoView video(ActivityController<OfflineActivity> ctl) {
        // The player is the first child of the activity's content view.
        return (VideoView) ((ViewGroup) ctl.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Episodes 1, 2 of video 4 and 1 of video 1, downloaded through the service, in the finished tab. */
    private static DownloadCompleteFg finished() {
        store(4, 1, media(4, 1));
        store(4, 2, media(4, 2));
        store(1, 1, media(1, 1));
        DownloadCompleteFg fg = (DownloadCompleteFg) tab(1);
        // Counts episodes across the finished groups (3), and also waits for a second row to be
        // laid out.
        waitFor("all three finished", () -> fg.downloadCompleteBeans.stream().mapToInt(b -> b.getListBeans().size()).sum() == 3
                && row(fg.recyclerView, 1) != null);
        return fg;
    }

    private static String media(int vod, int ep) {
        return "http://127.0.0.1:" + TestSupport.backend().port() + "/media/" + vod + "/" + ep + ".m3u8";
    }

    private static View rowTitled(RecyclerView rv, String title) {
        // Walks the laid-out children until row() returns null, then fails naming the missing
        // title.
        for (int i = 0; row(rv, i) != null; i++) if (text(rv.getChildAt(i), R.id.tvTitle).equals(title)) return rv.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /** Asks the service for the download and stores the row as DataActivity.insertDownloadInfo does. */
    private static XgloVideoDownloadEntity store(int vod, int collection, String url) {
        // GETting the service's download URL queues the stream and returns its resource id, which
        // later status and control calls use.
        String down = AppUtils.buildDownloadUrl(url, "");
        XgloVideoDownloadEntity e = new XgloVideoDownloadEntity();
        e.setStreamid(new Gson().fromJson(get(down), DownloadAddSuccessEntry.class).getResource());
        e.setComplete_name("V" + vod + " 第" + collection + "集");
        e.setId(vod);
        e.setName("V" + vod);
        e.setVideoType(2);
        e.setCollection(collection);
        e.setUrl(url);
        e.setDown_url(down);
        e.setOrginal_url(url);
        DownloadDbHelper.getInstance().insert(e);
        return e;
    }

    private static String status(XgloVideoDownloadEntity e) {
        return get(local("/download_status?resource=" + e.getStreamid()));
    }

    /** Tab i of a new download manager (0 in progress, 1 finished). */
    private static Fragment tab(int i) {
        // Builds a new DownloadStatusActivity on each call and returns its i-th fragment.
        return Robolectric.buildActivity(DownloadStatusActivity.class).setup().get().getSupportFragmentManager().getFragments().get(i);
    }

    private static Intent started(Activity from, Class<?> to) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started activity targets the expected class.
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    private static XgloVideoDownloadEntity played(Intent i) {
        return (XgloVideoDownloadEntity) i.getSerializableExtra("videoDownloadEntry");
    }

    private static void done(XgloVideoDownloadEntity e) {
        // Polls the service until the stream reports download_status 4.
        waitFor("downloaded", () -> status(e).contains("\"download_status\":4"));
    }

    private static String local(String path) {
        return "http://127.0.0.1:" + BaseApplication.port + path;
    }

    private static DownloadInfoEntry info(DownloadVideoFg fg, int i) {
        return fg.downloadAdapter.getData().get(i).getDownloadInfoEntry();
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView rv, int i) {
        // Measures and lays out the list so its children exist; getChildAt returns null past the
        // last laid-out row.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
