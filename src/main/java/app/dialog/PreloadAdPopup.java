/*
 * Full-screen popup that lets the user watch up to three reward ads in turn; the DetailFg
 * fragment's rewardAdCount holds how many were watched today. bindViews wires the three ad rows
 * and calls updateAdButtons, which enables only the row matching that count. A successful ad
 * increments the count, saves it under today's key and redraws the rows. Reaching three after
 * 23:30 also writes 3 under tomorrow's key. The fragment must be attached to a DataActivity, since
 * the ad call casts its activity.
 */
package app.dialog;

import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.DataActivity;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.event.AdPlayEvent;
import com.quarevex.DetailFg;
import com.http.apibean.AdResp;
import com.http.apibean.VideoEntity;

import app.AdKeys;
import app.ads.AdManager;
import app.ads.ActionThrottle;
import app.ads.DateUtils;
import app.ads.AppConfig;
import app.ads.Logger;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PreloadAdPopup extends PopupWindow implements View.OnClickListener {

    public DetailFg fragment;
    public LinearLayout llAd01;
    public TextView tvAddTime01;
    public TextView tvLook01;

    public LinearLayout llAd02;
    public TextView tvAddTime02;
    public TextView tvLook02;

    public LinearLayout llAd03;
    public TextView tvLook03;

    public TextView tvTipDes;
    public TextView tvTip;

    public PreloadAdPopup(final DetailFg fragment, VideoEntity videoEntity) {
        super(fragment.getActivity());
        this.fragment = fragment;
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pop_layout_preload_ad, null);
        bindViews(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.pop_shop_anim);
        setBackgroundDrawable(fragment.getResources().getDrawable(R.color.popupwindow_background));
    }

    public final void bindViews(View contentView) {
        contentView.findViewById(R.id.tvClose).setOnClickListener(this);

        tvAddTime01 = contentView.findViewById(R.id.tvAddTime01);
        tvAddTime02 = contentView.findViewById(R.id.tvAddTime02);
        tvTip = contentView.findViewById(R.id.tvTip);
        tvTipDes = contentView.findViewById(R.id.tvTipDes);
        // Copies the remaining-time text the fragment is currently showing; updateAdButtons
        // replaces it with getTipDes once the count leaves the 0 to 2 range.
        tvTip.setText(fragment.tvRemainTime.getText());


        tvLook01 = contentView.findViewById(R.id.tvLook01);
        tvLook02 = contentView.findViewById(R.id.tvLook02);
        tvLook03 = contentView.findViewById(R.id.tvLook03);

        llAd01 = contentView.findViewById(R.id.llAd01);
        llAd02 = contentView.findViewById(R.id.llAd02);
        llAd03 = contentView.findViewById(R.id.llAd03);
        // setOnClickListener marks each row clickable, so updateAdButtons must run after these
        // calls to disable the rows that are not current.
        llAd01.setOnClickListener(this);
        llAd02.setOnClickListener(this);
        llAd03.setOnClickListener(this);

        updateAdButtons();

        Logger.info("==========>>> 今日看广告次数key = " + AdKeys.getTodayAdCountKey() + "  次数= " + fragment.rewardAdCount);

        // Both add-time labels show the same configured duration, formatted by DateUtils.
        String time = DateUtils.formatDuration(BaseApplication.getInstance().getSysConf().getVideo_selected_switch());
        tvAddTime01.setText(time);
        tvAddTime02.setText(time);
    }

    /**
     * Resets all three rows to the inactive background and non-clickable, then activates one row
     * for the current count: 0 enables the first, 1 the second with the first marked watched, and
     * 2 the third. Any other value, including 3 or more, hides the tip description, swaps in
     * getTipDes and marks every row watched.
     */
    public final void updateAdButtons() {
        // 样式
        llAd01.setBackground(fragment.getResources().getDrawable(R.drawable.shap_three_reward_bg02));
        llAd02.setBackground(fragment.getResources().getDrawable(R.drawable.shap_three_reward_bg02));
        llAd03.setBackground(fragment.getResources().getDrawable(R.drawable.shap_three_reward_bg02));

        llAd01.setClickable(false);
        llAd02.setClickable(false);
        llAd03.setClickable(false);


        // 样式
        if (fragment.rewardAdCount == 0) {
            llAd01.setClickable(true);
            llAd01.setBackground(fragment.getResources().getDrawable(R.drawable.shap_three_reward_bg01));
        } else if (fragment.rewardAdCount == 1) {
            llAd02.setClickable(true);
            llAd02.setBackground(fragment.getResources().getDrawable(R.drawable.shap_three_reward_bg01));
            tvLook01.setText("已观看");
        } else if (fragment.rewardAdCount == 2) {

            llAd03.setClickable(true);
            llAd03.setBackground(fragment.getResources().getDrawable(R.drawable.shap_three_reward_bg01));
            tvLook01.setText("已观看");
            tvLook02.setText("已观看");
        } else {

            tvTipDes.setVisibility(View.GONE);
            tvTip.setText(fragment.getTipDes());
            tvLook01.setText("已观看");
            tvLook02.setText("已观看");
            tvLook03.setText("已观看");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvClose) {
            dismiss();
        } else if (!ActionThrottle.isThrottled()) {

            AdResp.AdBean bean = AppConfig.INSTANCE.nextAd("12");
            AdManager.INSTANCE.showRewardAd((DataActivity) fragment.getActivity(), bean, "12", new AdManager.AdResultCallback() {
                @Override
                public void callBack(int code) {
                    // Only code 1 counts as a completed ad; any other code leaves the count and
                    // storage untouched.
                    if (code == 1) {

                        EventBus.getDefault().post(new AdPlayEvent(true));

                        // 保存播放次数
                        fragment.rewardAdCount += 1;
                        // Persisted under today's key, copying the fragment field that was just
                        // incremented.
                        SPUtils.getInstance().put(AdKeys.getTodayAdCountKey(), fragment.rewardAdCount);

                        Logger.info("==========>>> 今日看广告次数key = " + AdKeys.getTodayAdCountKey() + "  次数= " + fragment.rewardAdCount);

                        if (fragment.rewardAdCount >= 3) {
                            ToastUtils.showShort("已为您全天免视频广告");
                        } else {
                            ToastUtils.showShort("已为您增加免广告时间");
                        }

                        refreshAdState(PreloadAdPopup.this);

                        // Runs after the redraw, so the rows already show every ad watched before
                        // tomorrow's key may be written.
                        if (fragment.rewardAdCount >= 3) {
                            setTomorrowAdCount();
                        }
                    }
                }
            });
        }
    }

    public static void refreshAdState(PreloadAdPopup popup) {
        popup.updateAdButtons();
    }

    /**
     * Compares only the time of day: formatting and reparsing with HH:mm drops the date and
     * seconds, so both values land on the same epoch day. At 23:45 the current time is after
     * 23:30, and tomorrow's key is set to 3. At exactly 23:30 or earlier nothing is stored and the
     * time is only logged. Parse errors are caught and printed.
     */
    public static void setTomorrowAdCount() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date currentDate = sdf.parse(sdf.format(new Date())); // 当前时间
            Calendar currentDateTime = Calendar.getInstance();
            currentDateTime.setTime(currentDate);
            Date limitDate = sdf.parse("23:30");
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTime(limitDate);


            if (currentDateTime.after(dateTime)) {
                SPUtils.getInstance().put(DateUtils.getTomorrowDate() + "_preload_three_rewardAd", 3);
                Logger.info("==========>>> 明日看广告次数key = " + DateUtils.getTomorrowDate() + "_preload_three_rewardAd" + "  次数= " + 3);
            } else {
                Logger.info("=========>>> 当前时间 " + sdf.format(new Date()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View parent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);

            // On API 24 and above the popup is cut to the space below the anchor: a 2000 px screen
            // with the anchor's visible bottom at 300 gives a height of 1700.
            final int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }

        super.showAsDropDown(parent);
    }
}
