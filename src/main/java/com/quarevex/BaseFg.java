/*
 * Base for fragments that inflate the layout named by getLayoutId(), share one lazily created
 * loading dialog and launch activities. Subclasses can pass themselves as the EasyHttp listener,
 * since every OnHttpListener callback here is empty.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.PackActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hjq.http.listener.OnHttpListener;

import app.dialog.LoadingDialog;

import okhttp3.Call;

/**
 * Base fragment: inflates getLayoutId() and, like ParentActivity, is its own no-op OnHttpListener.
 */
public abstract class BaseFg extends Fragment implements OnHttpListener<Object> {

    /**
     * Created on the first showDialog call and reused afterwards, so a fragment holds at most one
     * dialog.
     */
    private LoadingDialog mDialog;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * A call while the dialog is already showing does nothing, so overlapping requests do not
     * stack dialogs.
     */
    public void showDialog(String msg) {
        if (mDialog == null) {
            mDialog = LoadingDialog.create(getContext());
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void startActivity(Class<?> cls) {
        // Builds an explicit Intent for the class and hands it to Fragment.startActivity(Intent).
        startActivity(new Intent(getContext(), cls));
    }

    /**
     * Opens PackActivity with the fragment class name under "fragment", and adds the arguments
     * under "bundle" only when bundle is non-null.
     */
    public void startContainerActivity(String fragmentClass, Bundle bundle) {
        Intent intent = new Intent(getContext(), PackActivity.class);
        intent.putExtra("fragment", fragmentClass);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    /**
     * Uses requireContext, so calling it while the fragment is detached throws
     * IllegalStateException.
     */
    public int getResourceColor(int resId) {
        return ContextCompat.getColor(requireContext(), resId);
    }

    @Override
    public void onHttpSuccess(Object result) {
    }

    @Override
    public void onHttpStart(Call call) {
    }

    @Override
    public void onHttpEnd(Call call) {
    }

    @Override
    public void onHttpFail(Throwable throwable) {
    }
}
