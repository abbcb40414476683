/*
 * Shows a side popup of fixed playback speeds. Tapping one applies it to the VideoView, rewrites
 * the caller's speed label and closes the popup. The constructor inflates the layout, fills the
 * list through initList, and sets up a window that takes no focus and carries immersive system UI
 * flags on its content. When the host is a DataActivity, its curSpeed field also receives the
 * chosen value.
 */
package app.dialog;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.ParentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.http.apibean.VideoSpeedBean;
import com.other.AppUtils;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

public class SpeedPopup extends PopupWindow {

    public ParentActivity activity;
    public TextView speedLabel;
    public VideoView videoView;

    public RecyclerView recyclerView;
    public SpeedAdapter speedAdapter;

    public SpeedPopup(ParentActivity context, VideoView videoView, TextView speedLabel) {
        super(context);

        this.activity = context;
        this.speedLabel = speedLabel;
        this.videoView = videoView;

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_video_speed, null);

        initList(view);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // Not focusable, so the popup does not take key focus from the activity beneath it.
        setFocusable(false);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.translucent));
        // Hides the status and navigation bars for the popup's content, and sticky immersive mode
        // keeps them hidden after a swipe.
        getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Both arguments are the UNSPECIFIED measure spec, so the content is measured at its
        // natural size.
        view.measure(0, 0);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        update();
    }


    /**
     * Needs activity to be assigned first, because the layout manager is built from it; the
     * constructor calls it after that assignment.
     */
    public final void initList(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        speedAdapter = new SpeedAdapter();
        recyclerView.setAdapter(speedAdapter);

        speedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoSpeedBean videoSpeedBean = (VideoSpeedBean) adapter.getData().get(position);
                // "正常" is the 1.0 entry and resets the label to its plain text; any other choice
                // appends its title, for example "倍速(1.5x)".
                if (!videoSpeedBean.getTitle().equals("正常")) {
                    speedLabel.setText("倍速(" + videoSpeedBean.getTitle() + ")");
                } else {
                    speedLabel.setText("倍速");
                }
                videoView.setSpeed(videoSpeedBean.getSpeed());

                if (activity instanceof DataActivity) {
                    ((DataActivity) activity).curSpeed = videoSpeedBean.getSpeed();
                }
                dismiss();
            }
        });

        // Seven fixed choices from 0.5 to 4.0, in ascending order; each title is exactly what the
        // label shows.
        List<VideoSpeedBean> videoSpeedBeanList = new ArrayList<>();

        videoSpeedBeanList.add(new VideoSpeedBean(0.5f, "0.5x"));
        videoSpeedBeanList.add(new VideoSpeedBean(1.0f, "正常"));
        videoSpeedBeanList.add(new VideoSpeedBean(1.25f, "1.25x"));
        videoSpeedBeanList.add(new VideoSpeedBean(1.5f, "1.5x"));
        videoSpeedBeanList.add(new VideoSpeedBean(2.0f, "2.0x"));
        videoSpeedBeanList.add(new VideoSpeedBean(3.0f, "3.0x"));
        videoSpeedBeanList.add(new VideoSpeedBean(4.0f, "4.0x"));

        speedAdapter.replaceData(videoSpeedBeanList);
    }

    @Override
    public void showAsDropDown(View anchor) {
        //解决7.0 以上设置height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Screen height minus the anchor's visible bottom plus the navigation bar height; for
            // example, 2000 − 600 + 120 gives a 1520 px popup on API 24 and above.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom + AppUtils.getNavigationBarHeight(activity);
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }


    /**
     * 倍速列表
     */
    public class SpeedAdapter extends BaseQuickAdapter<VideoSpeedBean, BaseViewHolder> {

        public SpeedAdapter() {
            super(R.layout.item_pop_set_speed);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoSpeedBean item) {
            helper.setText(R.id.tvTitle, item.getTitle());
        }
    }

}
