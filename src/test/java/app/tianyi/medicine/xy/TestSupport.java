package app.tianyi.medicine.xy;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import okhttp3.Dispatcher;

import server.Backend;

/** Shared test plumbing: the backend stand-in on the app's API port and a wait that runs the main looper. */
public final class TestSupport {

    private static Backend backend;

    private TestSupport() {
    }

    /**
     * The backend stand-in, one per JVM on a free port (so parallel runs don't clash on the app's default 18080),
     * with the app's API host pointed at it.
     */
    public static synchronized Backend backend() {
        if (backend == null) backend = Backend.start(0);
        EasyConfig.getInstance().setServer("http://127.0.0.1:" + backend.port() + "/");
        return backend;
    }

    /** Runs the main looper (and its clock, in small steps) until the condition holds or 15 s of real time pass. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clears what outlives a test in the JVM: blankj's cached SharedPreferences (else a test sees the last test's
     * prefs) and the event bus's subscribers (activities are never destroyed, so old ones would still get events).
     */
    public static void isolate() {
        // an app request still in flight would call back into the next test: cancel it and let its callbacks run here
        Dispatcher calls = EasyConfig.getInstance().getClient().dispatcher();
        calls.cancelAll();
        waitFor("cancelled requests", () -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            for (Object[] f : new Object[][]{{SPUtils.class, null, "SP_UTILS_MAP"},
                    {EventBus.class, EventBus.getDefault(), "subscriptionsByEventType"}, {EventBus.class, EventBus.getDefault(), "typesBySubscriber"}}) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[2]);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(f[1])).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Use as {@code @Rule public final TestSupport.Isolation isolation = new TestSupport.Isolation();}: isolate() around each test. */
    public static final class Isolation extends ExternalResource {
        @Override
        protected void before() {
            isolate();
        }

        @Override
        protected void after() {
            isolate();
        }
    }

    /** Keeps the speed DKPlayer sets (Robolectric's player has none). */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() { return params; }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) { params = p; }
    }
}
