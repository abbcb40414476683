/*
 * Shows the profile tab: it fetches the current user from the server each time the fragment
 * resumes or is un-hidden, and renders login state, ID, invite count, earned ad-free days and
 * remaining ad-free time. Token and user ID are persisted through SPUtils, and the token is added
 * as a request header. About 1.5 s after each resume it also reads the clipboard for a shared
 * invite code and posts it to the server. The fragment's own invite code is loaded once. A red dot
 * is driven by MineRedDot events, received only between onStart and onStop.
 */
package com.quarevex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.CollectActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.FeedbackActivity;
import androidx.activity.PromotionRecordActivity;
import androidx.activity.SettingActivity;
import androidx.activity.ViewhistoryActivity;
import androidx.annotation.Nullable;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.ToastUtils;
import com.event.MineRedDot;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.CheckCodeApi;
import com.http.api.MineInviteCodeApi;
import com.http.api.UserInfoApi;
import com.http.apibean.UserInfo;
import com.http.model.HttpData;
import com.other.AppUtils;

import app.AdKeys;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import app.dialog.InviteCodeDialog;
import app.ads.DateUtils;
import app.ads.AppConfig;
import app.ads.Logger;
import app.ads.CacheUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One click listener serves every tappable row; onClick dispatches on the view ID.
 */
public class MineFg extends BaseFg implements View.OnClickListener {

    public TextView tvMineCode;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    public TextView tvLogin;
    public ImageView ivHead;
    public TextView tvId;
    public TextView tvUserName;
    public TextView tvInviteCount;
    public TextView tvDays;
    public TextView tvRemainTip;
    public TextView tvRemainDays;
    public View viewDot;
    /**
     * Last user passed to handleUserInfo. apiUserInfo re-renders it when the server answers with a
     * code other than 10000 or 10004.
     */
    private UserInfo xglouserInfo;
    /**
     * Overwritten with every successful response's result before its code is checked, so it can
     * differ from xglouserInfo.
     */
    public UserInfo userInfo;

    /**
     * Only text containing "hotvod" that splits on '#' into exactly five parts is handled, and the
     * second part is the code. For example, "hotvod#ABC#x#y#z" sends "ABC", while a second part of
     * "0" sends nothing.
     */
    private void checkClipboardCode() {
        String clipText = ClipboardUtils.getText().toString();
        if (!TextUtils.isEmpty(clipText) && clipText.contains("hotvod")) {
            String[] split = clipText.split("#");
            if (split.length == 5) {
                if (!Objects.equals(split[1], "0")) {
                    apiCheckCode(split[1]);
                }
                // Runs for every five-part match, including the "0" case, so the same text is not
                // picked up again on the next resume.
                ClipboardUtils.copyText("");
            }
        }
    }

    private void apiUserInfo() {
        // Request outcome is handled in three branches by server code. 10000 renders, 10004 logs
        // out locally, and anything else falls back to the cached user.
        EasyHttp.post(this).api(new UserInfoApi()).request(new HttpCallbackProxy<HttpData<UserInfo>>(this) {
            @Override
            public void onHttpSuccess(HttpData<UserInfo> result) {
                if (result.isRequestSuccess()) {
                    userInfo = result.getResult();
                    if (result.getCode() == 10000) {
                        // An is_show value of 3 ends the whole process instead of rendering.
                        if (userInfo.getIs_show() == 3) {
                            System.exit(0);
                        } else {
                            handleUserInfo(userInfo, false);
                        }
                    } else if (result.getCode() == 10004) {
                        // Clears the stored login info and token but leaves the views as they are.
                        SPUtils.getInstance().put(AdKeys.LOGIN_INFO, "");
                        SPUtils.getInstance().put(AdKeys.TOKEN, "");
                    } else {
                        // Any other code re-renders the previous user, once there is one.
                        if (xglouserInfo != null) handleUserInfo(xglouserInfo, false);
                    }

                    // Stores a token only when none is saved. Because the 10004 branch has just
                    // emptied it, that response's token is stored right away too.
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString(AdKeys.TOKEN))) {
                        SPUtils.getInstance().put(AdKeys.TOKEN, userInfo.getToken());
                        EasyConfig.getInstance().addHeader("token", userInfo.getToken());
                    }
                }
            }
        });
    }

    private void checkInviteCode() {
        Window window = getActivity().getWindow();
        // The read is posted to the window's decor view so it runs on the main thread 1.5 s later.
        // Android 10 and later only hand clipboard data to an app that has input focus.
        window.getDecorView().postDelayed(this::checkClipboardCode, 1500);
    }

    /**
     * Besides wiring clicks, this binds every view field. It must run before handleUserInfo or
     * redDotEvent touch those fields, and onViewCreated ensures that.
     */
    private void initClick(View rootView) {
        rootView.findViewById(R.id.rlhead).setOnClickListener(this);
        rootView.findViewById(R.id.tvInvite).setOnClickListener(this);
        rootView.findViewById(R.id.tvRecord).setOnClickListener(this);
        rootView.findViewById(R.id.tvCopy).setOnClickListener(this);
        rootView.findViewById(R.id.llCode).setOnClickListener(this);
        rootView.findViewById(R.id.llHistory).setOnClickListener(this);
        rootView.findViewById(R.id.llCollect).setOnClickListener(this);
        rootView.findViewById(R.id.llDownload).setOnClickListener(this);
        rootView.findViewById(R.id.llfeed).setOnClickListener(this);
        rootView.findViewById(R.id.llSet).setOnClickListener(this);
        // With debugEnabled, the invite banner and the my-code row are hidden, and onClick also
        // ignores tvInvite.
        if (AppConfig.INSTANCE.debugEnabled) {
            rootView.findViewById(R.id.rl_invite).setVisibility(View.GONE);
            rootView.findViewById(R.id.llMineCode).setVisibility(View.GONE);
        }

        tvLogin = rootView.findViewById(R.id.tvLogin);
        ivHead = rootView.findViewById(R.id.ivHead);
        tvId = rootView.findViewById(R.id.tvId);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvInviteCount = rootView.findViewById(R.id.tvInviteCount);
        tvDays = rootView.findViewById(R.id.tvDays);
        tvRemainTip = rootView.findViewById(R.id.tvRemainTip);
        tvRemainDays = rootView.findViewById(R.id.tvRemainDays);
        viewDot = rootView.findViewById(R.id.viewDot);
        tvMineCode = rootView.findViewById(R.id.tvMineCode);
    }

    /**
     * Set only after a successful response, so a failed load is retried the next time the fragment
     * is shown.
     */
    public boolean inviteCodeLoaded = false;

    //绑定邀请码检查
    public void apiCheckCode(String code) {
        // Every successful response toasts the server message, whether or not isRequestSuccess is
        // true. Failures are only logged.
        EasyHttp.post(this).api(new CheckCodeApi().setCode(code)).request(new HttpCallbackProxy<HttpData>(this) {
            @Override
            public void onHttpFail(Throwable t) {
                super.onHttpFail(t);
                Logger.info("============>>>> " + t.getMessage());
            }

            @Override
            public void onHttpSuccess(HttpData result) {
                if (result.isRequestSuccess()) {
                    Logger.info("============>>>> " + GsonUtils.toJson(result));
                }
                ToastUtils.showShort(result.getMessage());
            }
        });
    }

    //获取邀请码
    public void apiInviteCode() {
        // apiInviteCode is called only from onHiddenChanged, so the code appears the first time
        // the tab is shown after being hidden.
        if (!inviteCodeLoaded) {
            EasyHttp.post(this).api(new MineInviteCodeApi()).request(new HttpCallbackProxy<HttpData<MineInviteCodeApi.Bean>>(this) {
                @Override
                public void onHttpSuccess(HttpData<MineInviteCodeApi.Bean> result) {
                    if (result.isRequestSuccess()) {
                        inviteCodeLoaded = true;
                        tvMineCode.setText("我的邀请码：" + result.getResult().getCode());
                    }
                }
            });
        }
    }

    //登录信息
    public void handleUserInfo(UserInfo user, boolean saveToken) {
        // Caches the user for the whole app, then renders it. Callers pass saveToken false here,
        // because apiUserInfo handles the token itself.
        Logger.info("=========>>> handleUserInfo");
        CacheUtils.saveUserInfo(BaseApplication.getInstance(), user);
        if (saveToken) {
            SPUtils.getInstance().put(AdKeys.TOKEN, user.getToken());
            EasyConfig.getInstance().addHeader("token", user.getToken());
        }
        xglouserInfo = user;
        // A login_type of 1 marks a user who has not logged in and shows the login prompt. Any
        // other value shows the nickname.
        if (user.getLogin_type() == 1) {
            tvLogin.setText("点击登录");
            tvLogin.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.GONE);
            tvUserName.setText(user.getNickname());
            tvUserName.setVisibility(View.VISIBLE);
        }

        tvId.setText("用户ID:" + user.getUser_id());
        // The user ID is persisted so other screens can read it from SPUtils.
        SPUtils.getInstance().put(AdKeys.USER_ID, user.getUser_id());
        tvInviteCount.setText(AppUtils.styleText(user.getInvite_num() + "人"));
        // With no invites the days label is a fixed 0, so xglogetVIPDay only ever gets a positive
        // count.
        if (user.getInvite_num() > 0) {
            tvDays.setText(AppUtils.styleText(xglogetVIPDay(user.getInvite_num()) + "天 "));
        } else {
            tvDays.setText(AppUtils.styleText("0天"));
        }

        // free_time is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic so
        // it can be compared with the clock. A past or zero value resets the app's free time to 0.
        if (user.getFree_time() * 1000L > System.currentTimeMillis()) {
            tvRemainDays.setVisibility(View.VISIBLE);
            tvRemainDays.setText(DateUtils.formatDateTime(Long.valueOf(user.getFree_time() * 1000L)));
            tvRemainTip.setText("剩余免广告：");
            BaseApplication.getInstance().setFreeTime(user.getFree_time() * 1000L);
        } else {
            tvRemainTip.setText("邀请好友获得终身免广告特权");
            tvRemainDays.setVisibility(View.GONE);
            BaseApplication.getInstance().setFreeTime(0L);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlhead) {
            // 头部点击不做处理
        } else if (id == R.id.tvInvite) {
            if (!AppConfig.INSTANCE.debugEnabled) {
                startContainerActivity(HomePushFg.class.getCanonicalName(), null);
            }
        } else if (id == R.id.tvRecord) {
            startActivity(PromotionRecordActivity.class);
        } else if (id == R.id.tvCopy) {
            // Copies the whole label text, prefix included, and stores that same text as the
            // channel.
            ClipboardUtils.copyText(tvMineCode.getText().toString());
            AppConfig.INSTANCE.channel = tvMineCode.getText().toString();
            ToastUtils.showShort("已复制到剪切板 ");
        } else if (id == R.id.llCode) {
            // The dialog opens only while no bound invite code is stored. Otherwise a toast says a
            // code was already entered.
            if (TextUtils.isEmpty(SPUtils.getInstance().getString(AdKeys.BOUND_INVITE_CODE)))
                new InviteCodeDialog(this).show();
            else
                ToastUtils.showShort("您已经输入过邀请码");

        } else if (id == R.id.llHistory) {
            startActivity(ViewhistoryActivity.class);
        } else if (id == R.id.llCollect) {
            startActivity(CollectActivity.class);
        } else if (id == R.id.llDownload) {
            startActivity(DownloadStatusActivity.class);
        } else if (id == R.id.llfeed) {
            startActivity(FeedbackActivity.class);
        } else if (id == R.id.llSet) {
            startActivity(SettingActivity.class);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initClick(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so redDotEvent only fires while the
        // fragment is started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible refreshes data. Hiding the fragment triggers no request.
        if (!hidden) {
            apiUserInfo();
            apiInviteCode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the user and re-checks the clipboard.
        apiUserInfo();
        checkInviteCode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void redDotEvent(MineRedDot data) {
        // Delivered on the main thread because of ThreadMode.MAIN, so the view can be changed
        // directly.
        viewDot.setVisibility(data.isShow() ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives 5 days per invite plus tiered bonuses. For example, 3 invites give 15+5=20, 5 give
     * 25+5+10=40, and 10 give 50+5+10+30=95.
     */
    public String xglogetVIPDay(int num) {
        int day = 0;
        day += num * 5;
        if (num >= 3) {
            day += 5;
        }

        if (num >= 5) {
            day += 10;
        }

        if (num >= 10) {
            day += 30;
        }

        // Checked after the sum, so 50 or more invites always return the permanent label instead
        // of a number.
        if (num >= 50) {
            return "永久";
        }

        return day + "";
    }

}
