/*
 * Base activity that gives subclasses a loading dialog, a network warning at creation, launch
 * helpers and empty HTTP listener callbacks. The dialog lives in one field shared by showDialog,
 * hideDialog and isShowDialog; it is created on the first showDialog call, so before that
 * hideDialog does nothing and isShowDialog is false. Showing and dismissing are posted to the UI
 * thread, so HTTP callbacks can call them from any thread. Subclasses can pass the activity itself
 * as the listener for EasyHttp requests and override only the callbacks they need.
 */
package androidx.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.http.listener.OnHttpListener;

import app.dialog.LoadingDialog;
import app.tianyi.medicine.xy.R;

import okhttp3.Call;

public class ParentActivity extends AppCompatActivity implements OnHttpListener<Object> {

    /**
     * Created lazily by showDialog and reused afterwards; stays null until then.
     */
    private LoadingDialog mDialog;

    public Drawable getMineDrawable(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // The showing check runs on the calling thread, and only the dismiss itself is posted
            // to the UI thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                }
            });
        }
    }

    public boolean isShowDialog() {
        return (mDialog != null && mDialog.isShowing());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only warns with a toast; creation carries on whether or not a connection exists.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(getString(R.string.str_network_bad));
        }
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = LoadingDialog.create(this);
        }
        // Returning here keeps a second show from being posted while the dialog is already
        // visible.
        if (mDialog.isShowing()) return;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // Replaces the default window transition with the platform fade in and fade out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startContainerActivity(String fragmentClass, Bundle bundle) {
        Intent intent = new Intent(this, PackActivity.class);
        intent.putExtra("fragment", fragmentClass);
        // The "bundle" extra is left out entirely when null, while "fragment" is always set.
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    /**
     * Empty defaults, so the activity can be handed to request callbacks as a listener without
     * reacting to any event.
     */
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
