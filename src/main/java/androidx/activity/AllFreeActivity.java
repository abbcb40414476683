/*
 * Shows five reward-ad slots whose watched state is a cached list of five 0/1 flags, with a
 * per-second countdown while AppConfig.INSTANCE.block_time lies in the future. onCreate must run
 * findView before initData, since initData reads and schedules on the views it finds. A tapped
 * slot plays a reward ad, and only a completed ad marks it through recordClick. recordClick saves
 * the list and, once all five are set, fixes a block time; after that time passes, the next
 * initData clears the flags for a new round.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;

import app.AdKeys;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.ads.TimeUtil;
import app.tianyi.medicine.xy.R;

import java.util.List;

/**
 * 任务大列表
 */
public class AllFreeActivity extends ParentActivity implements View.OnClickListener {

    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private TextView tvFour;
    private TextView tvFive;
    /**
     * Flags by slot index, 0 for not watched and 1 for watched; index 0 maps to tvOne and index 4
     * to tvFive.
     */
    private List<Integer> list;
    public ImageView ivClose;
    private TextView tvremainTime;

    /**
     * Schedules its next run before updating the text and stops rescheduling once the clock
     * reaches block_time, so the label keeps its last value when the countdown ends.
     */
    public Runnable remainTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() < AppConfig.INSTANCE.block_time) {
                tvremainTime.postDelayed(remainTimeRunnable, 1000);
                tvremainTime.setText(TimeUtil.adRemainingText());
            }
        }
    };

    public static void invoke(Context context) {
        Intent intent = new Intent(context, AllFreeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Clears the flags only when no slot is still 0: 1,1,1,1,1 becomes all zeros, while 1,0,1,1,1
     * is kept. The cleared list is not saved here; it reaches the cache on the next recordClick.
     */
    private void checkReset() {
        boolean isNeedReset = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == 0) {
                isNeedReset = false;
                break;
            }
        }
        if (isNeedReset) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, 0);
            }
        }
    }

    private void findView() {
        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        tvremainTime = findViewById(R.id.tvremainTime);
        tvOne = findViewById(R.id.tvOne);
        tvOne.setOnClickListener(this);
        tvTwo = findViewById(R.id.tvTwo);
        tvTwo.setOnClickListener(this);
        tvThree = findViewById(R.id.tvThree);
        tvThree.setOnClickListener(this);
        tvFour = findViewById(R.id.tvFour);
        tvFour.setOnClickListener(this);
        tvFive = findViewById(R.id.tvFive);
        tvFive.setOnClickListener(this);
    }

    /**
     * Needs at least five entries; a 0 slot is clickable and reads 观看 (watch), a 1 slot takes no
     * clicks and reads 已观看 (watched).
     */
    private void initButtons() {
        tvOne.setBackground(getMineDrawable(list.get(0) == 0 ? R.drawable.shap_three_reward_bg01 : R.drawable.shap_three_reward_bg02));
        tvTwo.setBackground(getMineDrawable(list.get(1) == 0 ? R.drawable.shap_three_reward_bg01 : R.drawable.shap_three_reward_bg02));
        tvThree.setBackground(getMineDrawable(list.get(2) == 0 ? R.drawable.shap_three_reward_bg01 : R.drawable.shap_three_reward_bg02));
        tvFour.setBackground(getMineDrawable(list.get(3) == 0 ? R.drawable.shap_three_reward_bg01 : R.drawable.shap_three_reward_bg02));
        tvFive.setBackground(getMineDrawable(list.get(4) == 0 ? R.drawable.shap_three_reward_bg01 : R.drawable.shap_three_reward_bg02));

        tvOne.setClickable(list.get(0) == 0);
        tvTwo.setClickable(list.get(1) == 0);
        tvThree.setClickable(list.get(2) == 0);
        tvFour.setClickable(list.get(3) == 0);
        tvFive.setClickable(list.get(4) == 0);

        tvOne.setText(list.get(0) == 0 ? "观看" : "已观看");
        tvTwo.setText(list.get(1) == 0 ? "观看" : "已观看");
        tvThree.setText(list.get(2) == 0 ? "观看" : "已观看");
        tvFour.setText(list.get(3) == 0 ? "观看" : "已观看");
        tvFive.setText(list.get(4) == 0 ? "观看" : "已观看");
    }

    public void initData() {
        // An empty cached list is replaced by five zeros and saved at once, so later reads find a
        // full list.
        list = CacheUtils.getCachedList(AdKeys.KEY_WATCH_LIST, Integer.class);

        if (list.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                list.add(0);
            }
            CacheUtils.saveList(AdKeys.KEY_WATCH_LIST, list);
        }

        // While blocked, the first countdown text appears after one second; otherwise the label
        // reads 未完成 (not completed) and a fully watched old round is reset before drawing.
        if (System.currentTimeMillis() < AppConfig.INSTANCE.block_time) {
            tvremainTime.postDelayed(remainTimeRunnable, 1000);
        } else {
            tvremainTime.setText("未完成");
            checkReset();
        }
        initButtons();
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            finish();
            return;
        }
        AdManager.INSTANCE.showRewardAd(this, AppConfig.INSTANCE.nextAd("14"), "14", new AdManager.AdResultCallback() {
            @Override
            public void callBack(int state) {
                // Any state other than 1 leaves the flags untouched.
                if (state == 1)
                    recordClick(v);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.translucent));

        setContentView(R.layout.activity_allad_free);
        findView();
        initData();
    }

    @Override
    public void onDestroy() {
       // Stops pending countdown runs from touching this activity's views after it is destroyed.
       if( tvremainTime != null ){
           tvremainTime.removeCallbacks(remainTimeRunnable);
       }
        super.onDestroy();
    }

    public void recordClick(View v) {
        ToastUtils.showShort("感谢观看");
        v.setBackground(getMineDrawable(R.drawable.shap_three_reward_bg01));
        if (v == tvOne) {
            list.set(0, 1);
        } else if (v == tvTwo) {
            list.set(1, 1);
        } else if (v == tvThree) {
            list.set(2, 1);
        } else if (v == tvFour) {
            list.set(3, 1);
        } else if (v == tvFive) {
            list.set(4, 1);
        }
        initButtons();
        CacheUtils.saveList(AdKeys.KEY_WATCH_LIST, list);

        boolean isCanLock = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == 0) {
                isCanLock = false;
                break;
            }
        }
        if (isCanLock) {
            // The block ends 86,400,000 ms (24 hours) after the time stored under KEY_BASE_TIME,
            // not after now; with no stored value the base is 0, so blockUntil is 86,400,000,
            // already past, and the countdown stops at once.
            long blockUntil = SPUtils.getInstance().getLong(AdKeys.KEY_BASE_TIME, 0l) + 24 * 60 * 60 * 1000L;
            AppConfig.INSTANCE.block_time = blockUntil;
            SPUtils.getInstance().put(AdKeys.KEY_BLOCK_UNTIL, blockUntil);
            // Removing pending runs first keeps a single countdown chain, and post runs it
            // immediately rather than after a second.
            tvremainTime.removeCallbacks(remainTimeRunnable);
            tvremainTime.post(remainTimeRunnable);
        }
    }
}
