/*
 * Fills the share page once its view exists. The share link comes from SPUtils under
 * AdKeys.CLOUD_SHARE, and the invite code comes from MineInviteCodeApi and is kept in code. The
 * copy button puts getShareText() on the clipboard. The two share buttons save a bitmap of
 * llPoster to a file and pass it to WeChatShare, either as a chat image or to the timeline.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tianyi.medicine.xy.R;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.MineInviteCodeApi;
import com.http.model.HttpData;

import app.AdKeys;
import app.share.ShareImageSaver;
import app.share.WeChatShare;

import java.io.File;

/**
 * Share page: the share link (CLOUD_SHARE) and the user's invite code, a copy button and WeChat
 * sharing of the poster. The copied text has the 5 '#' fields MineFg reads back: the code second,
 * "hotvod" third.
 */
public class HomePushFg extends BaseFg implements View.OnClickListener {

    public TextView tvShareUrl;
    public TextView tvInviteCode;
    public View llPoster;
    /**
     * Empty until the invite-code request succeeds, so copying earlier yields an empty second
     * field.
     */
    public String code = "";

    @Override
    public int getLayoutId() {
        return R.layout.fg_home_push;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvShareUrl = view.findViewById(R.id.tvShareUrl);
        tvInviteCode = view.findViewById(R.id.tvInviteCode);
        llPoster = view.findViewById(R.id.llPoster);
        tvShareUrl.setText(SPUtils.getInstance().getString(AdKeys.CLOUD_SHARE));
        view.findViewById(R.id.tvCopy).setOnClickListener(this);
        view.findViewById(R.id.tvShareWx).setOnClickListener(this);
        view.findViewById(R.id.tvShareCircle).setOnClickListener(this);
        apiInviteCode();
    }

    public void apiInviteCode() {
        // Passes this as the listener, so BaseFg's empty callbacks receive start, end and failure.
        // On failure, code and the label keep their previous values.
        EasyHttp.post(this).api(new MineInviteCodeApi()).request(new HttpCallbackProxy<HttpData<MineInviteCodeApi.Bean>>(this) {
            @Override
            public void onHttpSuccess(HttpData<MineInviteCodeApi.Bean> result) {
                if (result.isRequestSuccess()) {
                    code = result.getResult().getCode();
                    tvInviteCode.setText(code);
                }
            }
        });
    }

    public String getShareText() {
        // Joins five fields with '#': the app name, the code, the literal hotvod, the link text
        // and share_tip. With code ABC the text reads name#ABC#hotvod#link#tip.
        return getString(R.string.app_name) + "#" + code + "#hotvod#" + tvShareUrl.getText() + "#" + getString(R.string.share_tip);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCopy) {
            ClipboardUtils.copyText(getShareText());
            ToastUtils.showShort("已复制到剪切板");
        } else {
            // Any click other than copy captures the poster as it is currently drawn. tvShareWx
            // sends it to a chat and every other id sends it to the timeline.
            File poster = ShareImageSaver.saveBitmap(getContext(), ImageUtils.view2Bitmap(llPoster));
            if (id == R.id.tvShareWx) {
                WeChatShare.getInstance(getActivity()).shareImage(poster, true);
            } else {
                WeChatShare.getInstance(getActivity()).shareToTimeline(poster);
            }
        }
    }
}
