package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.activity.DataActivity;

import com.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.http.apibean.AdResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.ads.AdManager;
import app.ads.AdManager2;
import app.player.db.VideoDbHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class Issue7DetailTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        AdManager2.INSTANCE.block_time = 0L;
        AdManager.INSTANCE.initialized = true;
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> { sources.add(ds); return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0); });
    }
    private final java.util.List<org.robolectric.shadows.util.DataSource> sources = new java.util.ArrayList<>();

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ads("2");
        DataActivity a = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", 4)).setup().get();
        a.videoView.addOnStateChangeListener(new xyz.doikki.videoplayer.player.BaseVideoView.SimpleOnStateChangeListener() {
            @Override public void onPlayStateChanged(int st) { System.out.println("T7 st " + st); if (st == -1) new Throwable().printStackTrace(System.out); }
        });
        waitFor("detail", () -> a.videosEntity != null);
        System.out.println("T7 title=" + a.detailFg.tvTitle.getText() + " score=" + a.detailFg.tvScore.getText() + " set=" + a.detailFg.tvSetNum.getText() + " notice=" + a.detailFg.tvNotice.getText());
        waitFor("url", () -> a.currentVideoBean != null);
        System.out.println("T7 uri=" + a.videoUri + " state=" + a.videoView.getCurrentPlayState() + " port=" + BaseApplication.port);
        try { android.media.MediaPlayer mp = new android.media.MediaPlayer(); mp.setDataSource(a, android.net.Uri.parse(a.videoUri), new java.util.HashMap<>()); mp.prepareAsync(); System.out.println("T7 ok " + org.robolectric.Shadows.shadowOf(mp).getState()); } catch (Exception e) { e.printStackTrace(System.out); }
        System.out.println("T7 sources " + sources.size());
        for (int i = 0; i < 20; i++) { waitFor("x", () -> true); org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50);}
        System.out.println("T7 state=" + a.videoView.getCurrentPlayState() + " " + a.videoView.getDuration());
    }

    /** The backend's ad config without the given slots, as the app holds it after AppAdApi. */
    private void ads(String... without) throws Exception {
        Request req = new Request.Builder().url("http://127.0.0.1:" + backend.port() + "/api/ad/index").post(RequestBody.create(null, new byte[0])).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            AdResp resp = new Gson().fromJson(JsonParser.parseString(r.body().string()).getAsJsonObject().get("result"), AdResp.class);
            resp.getAdsconf().keySet().removeAll(Arrays.asList(without));
            BaseApplication.getInstance().setAdResp(resp);
            BaseApplication.getInstance().adInitSuccess = true;
        }
    }
}
