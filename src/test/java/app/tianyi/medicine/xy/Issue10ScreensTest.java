package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.CollectActivity;
import androidx.activity.DataActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.http.EasyConfig;
import com.http.apibean.SysConf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.ads.AdManager2;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Backend;

/** Issue 10: favourites, history, settings and upgrade, invites, all-day ad free, web page, image, filing, feedback. */
@RunWith(RobolectricTestRunner.class)
public class Issue10ScreensTest {

    private static final String HOST = "http://127.0.0.1:" + TestSupport.API_PORT + "/";
    private Backend backend;
    private JsonObject user;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        user = init("t10-" + UUID.randomUUID());
    }

    @Test
    public void favouritesEditDeleteAndBottomSheetDelete() {
        for (int id : new int[]{4, 7, 2}) api("collect/add", "{'vod_id':" + id + "}", user);
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
        waitFor("the favourites", () -> a.adapter.getData().size() == 3);
        assertEquals(Arrays.asList("长安夜行", "欢乐大本营", "山海情深"), texts(a.rvCollect, R.id.tvTitle));
        assertEquals(Arrays.asList("7.9", "更新至6期", "全12集"), texts(a.rvCollect, R.id.tvSet));
        assertEquals("编辑", a.rightTitle.getText().toString());
        a.rightTitle.performClick();
        assertEquals("取消", a.rightTitle.getText().toString());
        assertEquals(View.VISIBLE, rows(a.rvCollect).get(0).findViewById(R.id.cbCollect).getVisibility());
        rows(a.rvCollect).get(0).performClick();
        rows(a.rvCollect).get(2).performClick();
        assertEquals("删除", a.rightTitle.getText().toString());
        a.rightTitle.performClick();
        waitFor("the delete", () -> backend.collects(token()).equals(Arrays.asList(7)));
        assertEquals(Arrays.asList("欢乐大本营"), texts(a.rvCollect, R.id.tvTitle));
        assertEquals("编辑", a.rightTitle.getText().toString());
        assertEquals(View.GONE, rows(a.rvCollect).get(0).findViewById(R.id.cbCollect).getVisibility());

        rows(a.rvCollect).get(0).findViewById(R.id.ivMore).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView delete = sheet.findViewById(R.id.tvDelete);
        assertEquals("取消收藏：欢乐大本营", delete.getText().toString());
        delete.performClick();
        waitFor("the single delete", () -> backend.collects(token()).isEmpty());
        assertFalse(sheet.isShowing());
        assertEquals(View.VISIBLE, a.tvEmpty.getVisibility());
        assertTrue(a.adapter.getData().isEmpty());
    }

    // ---- helpers ----

    /** What StartActivity's init does: the device header, the backend's sys_conf and the user's token. */
    private JsonObject init(String device) {
        EasyConfig.getInstance().addHeader("Device-Id", device);
        JsonObject r = api("app/init", "{}", null);
        BaseApplication.getInstance().setSysConf(new Gson().fromJson(r.get("sys_conf"), SysConf.class));
        JsonObject u = r.getAsJsonObject("user_info");
        EasyConfig.getInstance().addHeader("token", u.get("token").getAsString());
        return u;
    }

    private String token() {
        return user.get("token").getAsString();
    }

    /** A direct call to the backend as the given user (null: by the current Device-Id); its result. */
    private static JsonObject api(String path, String body, JsonObject as) {
        Request.Builder req = new Request.Builder().url(HOST + "api/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), body.replace('\'', '"')))
                .header("Device-Id", EasyConfig.getInstance().getHeaders().get("Device-Id"));
        if (as != null) req.header("token", as.get("token").getAsString());
        try (Response r = new OkHttpClient().newCall(req.build()).execute()) {
            JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            assertEquals(o.toString(), 10000, o.get("code").getAsInt());
            return o.has("result") && o.get("result").isJsonObject() ? o.getAsJsonObject("result") : o;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }
}
