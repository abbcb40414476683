/*
 * Shows the stored downloads on two tabs, in progress and finished, and keeps the in-progress tab
 * current. refresh splits the database rows by getComplete() and gives the finished ones to
 * completeFg. It then asks the local service on BaseApplication.port for live state.
 * showDownloading matches each reply entry to a row by stream id, saves rows the service reports
 * done as complete, and runs refresh again so those rows change tabs. While rows remain in
 * progress, refreshTask is posted again one second later; onPause cancels it, onResume restarts
 * it, and a DownloadStatusChangeEvent triggers an immediate refresh.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.BaseApplication;
import com.adapter.PagerAdapter;
import com.blankj.utilcode.util.GsonUtils;
import com.event.DownloadStatusChangeEvent;
import com.google.android.material.tabs.TabLayout;
import com.http.apibean.DownloadInfoEntry;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.quarevex.DownloadCompleteFg;
import com.quarevex.DownloadVideoFg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ads.HttpClient;
import app.player.db.DownloadDbHelper;
import app.tianyi.medicine.xy.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * Download manager: the stored downloads split into two tabs by their complete flag. Rows still
 * downloading get their live state from the local service (/download_status), polled every second
 * while any remain.
 */
public class DownloadStatusActivity extends ParentActivity {

    /**
     * Tab 0 and tab 1 are created once with the activity and reused by every refresh, which only
     * feeds them data once their views exist.
     */
    private final DownloadVideoFg videoFg = DownloadVideoFg.newInstance(0);
    private final DownloadCompleteFg completeFg = DownloadCompleteFg.newInstance(1);
    private ViewPager viewPager;
    /**
     * A single Runnable instance is used so that removeCallbacks cancels exactly the poll that
     * postDelayed queued.
     */
    private final Runnable refreshTask = this::refresh;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, DownloadStatusActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_status);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText("我的下载");
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.setFragments(new ArrayList<Fragment>(Arrays.asList(videoFg, completeFg)));
        adapter.setTitles(new ArrayList<>(Arrays.asList("下载中", "已下载")));
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        // Registered here and unregistered in onDestroy, so change events are delivered on the
        // main thread for the whole life of the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted through the pager, so it runs after the first layout has created the tabs' views.
        viewPager.post(refreshTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStatusChange(DownloadStatusChangeEvent event) {
        refresh();
    }

    private void refresh() {
        // Drops any poll already queued, so a refresh started by an event and the timer do not
        // stack into two polling loops.
        viewPager.removeCallbacks(refreshTask);
        List<XgloVideoDownloadEntity> loading = new ArrayList<>();
        List<XgloVideoDownloadEntity> complete = new ArrayList<>();
        for (XgloVideoDownloadEntity entity : DownloadDbHelper.getInstance().getAll()) {
            (entity.getComplete() == 1 ? complete : loading).add(entity);
        }
        // A fragment's view is null until the pager has built that tab, so data is only pushed
        // once the view exists; a later refresh fills it.
        if (completeFg.getView() != null) {
            completeFg.loadData(complete);
        }
        // With nothing in progress, the tab is cleared and no further poll is queued, because
        // showDownloading only reposts for a non-empty list.
        if (loading.isEmpty()) {
            showDownloading(loading, Collections.emptyList());
            return;
        }
        HttpClient.get("http://127.0.0.1:" + BaseApplication.port + "/download_status", new HttpClient.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                // A failed request shows every row as failed (status 5, as in showDownloading) and
                // still queues the next poll.
                runOnUiThread(() -> showDownloading(loading, Collections.emptyList()));
            }

            @Override
            public void onSuccess(Response response) {
                List<DownloadInfoEntry> infos;
                try {
                    infos = GsonUtils.fromJson(response.body().string(), GsonUtils.getListType(DownloadInfoEntry.class));
                } catch (Exception e) {
                    // A body that is not a JSON list of entries counts as an empty report, so
                    // every row shows as failed.
                    infos = Collections.emptyList();
                }
                // Copied into an effectively final local so the lambda can capture it.
                List<DownloadInfoEntry> result = infos;
                runOnUiThread(() -> showDownloading(loading, result));
            }
        });
    }

    /**
     * A row the service does not report shows as failed, so a tap on it asks for it again. A row the
     * service reports finished (status 4) is stored as complete with its size and moves to the other tab.
     */
    private void showDownloading(List<XgloVideoDownloadEntity> loading, List<DownloadInfoEntry> infos) {
        // The HTTP reply can arrive after the activity has been destroyed.
        if (isDestroyed()) return;
        boolean finished = false;
        for (XgloVideoDownloadEntity entity : loading) {
            DownloadInfoEntry found = null;
            // The reply is scanned once per row, and when several entries share a resource the
            // last one wins; 3 rows against 10 entries make 30 comparisons.
            for (DownloadInfoEntry info : infos) {
                if (info.getResource() != null && info.getResource().equals(entity.getStreamid())) found = info;
            }
            if (found == null) {
                found = new DownloadInfoEntry();
                found.setDownload_status(5);
            }
            // Example: an entry with download_status 4 and download_size 52428800 saves its row
            // with complete 1 and size 52428800, and sets finished.
            if (found.getDownload_status() == 4) {
                entity.setComplete(1);
                entity.setSize(found.getDownload_size());
                DownloadDbHelper.getInstance().update(entity);
                finished = true;
            }
            entity.setDownloadInfoEntry(found);
        }
        if (finished) {
            // refresh reads the database again, so a row just finished moves into the complete
            // list; refresh also cancels the queued poll first.
            refresh();
            return;
        }
        if (videoFg.getView() != null) {
            videoFg.loadData(loading);
        }
        // isFinishing keeps a new poll from being queued while the activity closes.
        if (!loading.isEmpty() && !isFinishing()) {
            viewPager.postDelayed(refreshTask, 1000);
        }
    }
}
