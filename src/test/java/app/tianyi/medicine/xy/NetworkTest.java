/*
 * Runs the app's HTTP layer under Robolectric against a local Backend and checks how MineFg reacts
 * to user-info replies. Requests go through EasyHttp with headers from the shared EasyConfig, and
 * each one is awaited until its Calls proxy records "end". login() sets a fresh Device-Id header,
 * calls init, checks the returned user against the backend's records, and then puts that user's
 * token on the shared headers. Any test that calls it therefore changes the headers for every
 * later request in that test, including requests made by activities and fragments. The tests cover
 * user info, per-token favourites, search suggestions, the callback order on failures, and Mine's
 * handling of codes 10000, 10001 and 10004.
 */
package app.tianyi.medicine.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.activity.HomeActivity;
import androidx.activity.ParentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.AppInitApi;
import com.http.api.CollectAddApi;
import com.http.api.CollectDeleteApi;
import com.http.api.CollectListApi;
import com.http.api.SearchSuggestApi;
import com.http.api.UserInfoApi;
import com.http.apibean.UserInfo;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;
import com.quarevex.MineFg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import app.AdKeys;
import okhttp3.Call;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    /**
     * The server the client talks to, also read directly to check what it stored.
     */
    private Backend backend;
    /**
     * Lifecycle owner passed to EasyHttp.post for every request in this class.
     */
    private ParentActivity owner;

    /** Records one request's callbacks in order. */
    static class Calls<T> extends HttpCallbackProxy<T> {
        final List<String> events = new ArrayList<>();
        T result;

        /**
         * None of the four callbacks below calls super, so the proxy never uses the null listener.
         * result stays null unless onHttpSuccess runs.
         */
        Calls() {
            super(null);
        }

        @Override
        public void onHttpStart(Call call) {
            events.add("start");
        }

        @Override
        public void onHttpSuccess(T r) {
            result = r;
            events.add("success");
        }

        @Override
        public void onHttpFail(Throwable t) {
            events.add("fail");
        }

        @Override
        public void onHttpEnd(Call call) {
            events.add("end");
        }
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        owner = Robolectric.buildActivity(ParentActivity.class).setup().get();
    }

    /**
     * The request runs asynchronously, so this blocks until the "end" event is recorded, with the
     * api path as the wait's label. Since onHttpEnd is the last callback, events and result are
     * final when returned.
     */
    private <T> Calls<T> post(IRequestApi api, Calls<T> calls) {
        EasyHttp.post(owner).api(api).request(calls);
        TestSupport.waitFor(api.getApi(), () -> calls.events.contains("end"));
        return calls;
    }

    /** A new device: its Device-Id header, init (parsed into HttpData<Bean>), and its token as header. */
    private UserInfo login() {
        // A random suffix gives each call a device the backend has not seen, so each login makes a
        // new user.
        String device = "t4-" + UUID.randomUUID();
        // The header is set on the global config, so it goes with every later request, including
        // requests from activities started afterwards.
        EasyConfig.getInstance().addHeader("Device-Id", device);
        // The trailing {} makes an anonymous subclass, so the type argument
        // HttpData<AppInitApi.Bean> is kept in its generic superclass where reflection can read
        // it.
        HttpData<AppInitApi.Bean> init = post(new AppInitApi().setParams("", ""), new Calls<HttpData<AppInitApi.Bean>>() {}).result;
        assertEquals(10000, init.getCode());
        assertEquals("0", init.getResult().getSys_conf().getHide_share());
        UserInfo user = init.getResult().getUser_info();
        // get() throws if the backend recorded no user for this device.
        JsonObject made = backend.users().stream().filter(u -> u.get("device_id").getAsString().equals(device)).findFirst().get();
        assertEquals(made.get("user_id").getAsInt(), user.getUser_id());
        assertEquals(made.get("token").getAsString(), user.getToken());
        // From here the token header selects this user for all later requests.
        EasyConfig.getInstance().addHeader("token", user.getToken());
        return user;
    }

    /**
     * Vod ids of the current token's favourites, in the order the server returns them.
     */
    private List<Integer> collectList() {
        HttpData<List<VideoEntity>> list = post(new CollectListApi(), new Calls<HttpData<List<VideoEntity>>>() {}).result;
        assertEquals(10000, list.getCode());
        return list.getResult().stream().map(VideoEntity::getVod_id).collect(Collectors.toList());
    }

    @Test
    public void headersMakeTheUserAndTokenSelectsIt() {
        UserInfo user = login();
        Calls<HttpData<UserInfo>> info = post(new UserInfoApi(), new Calls<HttpData<UserInfo>>() {});
        assertEquals(Arrays.asList("start", "success", "end"), info.events);
        assertTrue(info.result.isRequestSuccess());
        assertEquals(user.getUser_id(), info.result.getResult().getUser_id());
        // A newly made device user has the default nickname "游客" followed by its id.
        assertEquals("游客" + user.getUser_id(), info.result.getResult().getNickname());
    }

    @Test
    public void collectAddDeleteListPerToken() {
        String token = login().getToken();
        // Trace of the list, newest first: 4 gives [4], 7 gives [7,4], 2 gives [2,7,4], and the
        // repeated 4 moves to the top, giving [4,2,7].
        for (int id : new int[]{4, 7, 2, 4}) {
            HttpData<String> add = post(new CollectAddApi().setParams(id), new Calls<HttpData<String>>() {}).result;
            assertTrue(add.isRequestSuccess());
        }
        assertEquals(Arrays.asList(4, 2, 7), collectList()); // newest first, a repeat moves up, no duplicate
        // An id unknown to the backend is refused with code 10001, which isRequestSuccess treats
        // as failure.
        HttpData<String> missing = post(new CollectAddApi().setParams(999), new Calls<HttpData<String>>() {}).result;
        assertEquals(10001, missing.getCode());
        assertFalse(missing.isRequestSuccess());

        // Ids 2 and 4 are removed, while the unknown 999 and the non-number x do not fail the
        // request, leaving [7].
        Calls<HttpData> delete = post(new CollectDeleteApi().setParams("2,4,999,x"), new Calls<HttpData>() {});
        assertEquals(Arrays.asList("start", "success", "end"), delete.events);
        assertTrue(delete.result.isRequestSuccess());
        assertEquals(Arrays.asList(7), collectList());
        // The backend's own record for the first token agrees with the list the client read.
        assertEquals(Arrays.asList(7), backend.collects(token));

        // login() replaces the token header, so collectList now reads the new user's empty list.
        login(); // another user has a list of its own
        assertEquals(new ArrayList<Integer>(), collectList());

        // An unknown token: 10004 without a result, so a delete does not count as done.
        EasyConfig.getInstance().addHeader("token", "stale-" + UUID.randomUUID());
        HttpData<Object> stale = post(new CollectDeleteApi().setParams("7"), new Calls<HttpData<Object>>() {}).result;
        assertEquals(10004, stale.getCode());
        assertNull(stale.getResult());
        assertFalse(stale.isRequestSuccess());
        // The rejected delete left the first user's list unchanged.
        assertEquals(Arrays.asList(7), backend.collects(token));
    }

    @Test
    public void searchMatchesTrimmedKeywordInTitles() {
        // The keyword is padded with spaces, yet it matches the same two titles as the trimmed
        // word.
        HttpData<List<SearchSuggestApi.Bean>> hit = post(new SearchSuggestApi().setParams(" 少年 "), new Calls<HttpData<List<SearchSuggestApi.Bean>>>() {}).result;
        assertEquals(Arrays.asList("奔跑吧少年", "星际少年"), hit.getResult().stream().map(SearchSuggestApi.Bean::getTitle).collect(Collectors.toList()));
        // The same endpoint's reply is parsed a second time, into VideoEntity rows; ids 8 and 10
        // are the two matched titles in the same order.
        HttpData<List<VideoEntity>> rows = post(new SearchSuggestApi().setParams("少年"), new Calls<HttpData<List<VideoEntity>>>() {}).result;
        assertEquals(Arrays.asList(8, 10), rows.getResult().stream().map(VideoEntity::getVod_id).collect(Collectors.toList()));
        assertEquals(4, rows.getResult().get(1).getType_pid());
        // An empty keyword and a title that matches nothing both succeed with an empty list rather
        // than failing.
        for (String none : new String[]{"", "不存在的片名"}) {
            HttpData<List<VideoEntity>> empty = post(new SearchSuggestApi().setParams(none), new Calls<HttpData<List<VideoEntity>>>() {}).result;
            assertTrue(empty.isRequestSuccess());
            assertTrue(empty.getResult().isEmpty());
        }
    }

    @Test
    public void failuresReachOnHttpFailThenOnHttpEnd() throws Exception {
        int closed;
        // The port is bound and then released, so nothing listens on it and connecting to it is
        // expected to fail.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The backend's base URL, restored after each failure case.
        String api = "http://127.0.0.1:" + backend.port() + "/";
        // a closed port, a non-JSON body (the stand-in's package files), an unknown path (404)
        for (String server : new String[]{"http://127.0.0.1:" + closed + "/", api + "apk/", api + "none/"}) {
            // setServer changes the base URL of every request made through EasyConfig.
            EasyConfig.getInstance().setServer(server);
            try {
                Calls<HttpData<UserInfo>> calls = post(new UserInfoApi(), new Calls<HttpData<UserInfo>>() {});
                // The server string is the assertion message, so a failure shows which of the
                // three cases broke the start, fail, end order.
                assertEquals(server, Arrays.asList("start", "fail", "end"), calls.events);
            } finally {
                // Restored in finally so a failed assertion still leaves later requests pointed at
                // the backend.
                EasyConfig.getInstance().setServer(api);
            }
        }
    }

    /**
     * Builds a full HomeActivity and returns its attached MineFg; get() throws if no such fragment
     * is present after setup.
     */
    private MineFg mineOnHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return (MineFg) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFg).findFirst().get();
    }

    @Test
    public void mineShowsTheUserOn10000() {
        UserInfo user = login();
        // The token is stored where the fragment reads it, so Mine's own request is made as this
        // user.
        SPUtils.getInstance().put(AdKeys.TOKEN, user.getToken());
        MineFg mine = mineOnHome();
        TestSupport.waitFor("the user on Mine", () -> mine.tvId.getText().toString().equals("用户ID:" + user.getUser_id()));
        // On code 10000 the fragment has saved the user's id and token in SPUtils.
        assertEquals(user.getUser_id(), SPUtils.getInstance().getInt(AdKeys.USER_ID));
        assertEquals(user.getToken(), SPUtils.getInstance().getString(AdKeys.TOKEN));
        // a guest (login type 1) sees the login prompt; a later login shows the name, and back again
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(mine.tvLogin.getVisibility(), mine.tvUserName.getVisibility()));
        // The user is copied through a Gson tree so login_type can be set to 2 without changing
        // the original object.
        JsonObject named = new Gson().toJsonTree(user).getAsJsonObject();
        named.addProperty("login_type", 2);
        mine.handleUserInfo(new Gson().fromJson(named, UserInfo.class), false);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(mine.tvLogin.getVisibility(), mine.tvUserName.getVisibility()));
        mine.handleUserInfo(user, false);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(mine.tvLogin.getVisibility(), mine.tvUserName.getVisibility()));
    }

    @Test
    public void mineKeepsItsViewsOnAnotherCodeBeforeAnyUser() throws Exception {
        // Port 0 picks a free port. user/info answers 200 with code 10001 and a user 9; every
        // other path gets 404 with no body (length -1).
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        other.createContext("/", ex -> {
            boolean info = ex.getRequestURI().getPath().endsWith("user/info");
            byte[] reply = "{\"code\":10001,\"msg\":\"\",\"result\":{\"user_id\":9,\"token\":\"t9\"}}".getBytes();
            ex.sendResponseHeaders(info ? 200 : 404, info ? reply.length : -1);
            if (info) ex.getResponseBody().write(reply);
            // Counted only after the body is written, so the wait below cannot pass before the
            // reply is sent.
            if (info) asked.incrementAndGet();
            ex.close();
        });
        other.start();
        EasyConfig.getInstance().setServer("http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            MineFg mine = mineOnHome();
            // Waits until the reply has been sent and OkHttp has no running calls, and then idles
            // the main looper so callbacks posted there run before the check.
            TestSupport.waitFor("the reply", () -> asked.get() > 0 && EasyConfig.getInstance().getClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The 10001 reply's user 9 never reaches the id view.
            assertFalse(mine.tvId.getText().toString().contains("9"));
        } finally {
            other.stop(0);
            // TestSupport.backend() is called again, as in setUp, after setServer pointed the
            // shared config at the server that was just stopped.
            TestSupport.backend();
        }
    }

    @Test
    public void mineTakesTheFreshTokenOn10004() {
        UserInfo user = login();
        String stale = "stale-" + UUID.randomUUID();
        // The header and the stored token are both stale, but the Device-Id header still names the
        // logged-in device.
        EasyConfig.getInstance().addHeader("token", stale);
        SPUtils.getInstance().put(AdKeys.TOKEN, stale);
        SPUtils.getInstance().put(AdKeys.LOGIN_INFO, "old");
        MineFg mine = mineOnHome();
        // The token Mine ends up storing is that device's valid token from login.
        TestSupport.waitFor("the fresh token", () -> user.getToken().equals(SPUtils.getInstance().getString(AdKeys.TOKEN)));
        assertEquals(user.getToken(), EasyConfig.getInstance().getHeaders().get("token"));
        assertEquals("", SPUtils.getInstance().getString(AdKeys.LOGIN_INFO));
        assertFalse(mine.tvId.getText().toString().contains(String.valueOf(user.getUser_id()))); // views untouched
    }
}
