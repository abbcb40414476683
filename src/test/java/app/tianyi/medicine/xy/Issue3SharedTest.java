package app.tianyi.medicine.xy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.activity.DataActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.HomeActivity;
import androidx.activity.StartActivity;
import androidx.fragment.app.Fragment;

import com.event.HomeTabEvent;
import com.event.MineRedDot;
import com.event.VideoSeekToPosition;
import com.quarevex.MineFg;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Issue3SharedTest {

    private static HomeActivity home() {
        TestSupport.backend();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("home", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(HomeActivity.class.getName()));
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    @Test
    public void probe() {
        HomeActivity home = home();
        assertTrue(EventBus.getDefault().isRegistered(home));
        MineFg mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MineFg) mine = (MineFg) f;
        assertTrue(EventBus.getDefault().isRegistered(mine));
        assertTrue(mine.isHidden());
        EventBus.getDefault().post(new HomeTabEvent(HomeTabEvent.Companion.getTAB_MINE()));
        assertFalse(mine.isHidden());
        EventBus.getDefault().post(new MineRedDot(true));
        assertEquals(View.VISIBLE, mine.viewDot.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.xglotab5).findViewById(R.id.ivTabDot).getVisibility());
        DownloadStatusActivity ds = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();
        assertTrue(EventBus.getDefault().isRegistered(ds));
        DataActivity data = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", 4)).setup().get();
        assertTrue(EventBus.getDefault().isRegistered(data));
        TestSupport.waitFor("detail", () -> data.videosEntity != null);
        EventBus.getDefault().post(new VideoSeekToPosition(2));
        assertEquals(2, data.detailFg.currentPosition);
    }
}
