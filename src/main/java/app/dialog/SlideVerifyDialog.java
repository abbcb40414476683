/*
 * Shows a verification web page inside a dimmed dialog that neither a touch outside nor the back
 * key can close. The page reports its result by calling getSlideVerifyData on the bridge
 * registered as SlideVerifyJsInterface. A payload containing "true" passes 100 to the caller's
 * VerifyCallback and closes the dialog. While the page loads, a progress bar and tip text track
 * its progress.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.tianyi.medicine.xy.R;

import app.ads.Logger;

/**
 * 网页滑动验证
 */
public class SlideVerifyDialog extends Dialog {

    public WebView webView;
    public TextView tipView;
    public String url;
    public VerifyCallback callback;

    public ProgressBar progressBar;

    public SlideVerifyDialog(Context context, String url, VerifyCallback callback) {

        super(context);

        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_slide_check);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        window.setAttributes(windowParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        initWebView(url);
    }

    public final void initWebView(String url) {

        Logger.info("===============>>>> initWebView "+url);

        progressBar = findViewById(R.id.xgloloading_progress);
        tipView =  findViewById(R.id.tvTip);
        webView = findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Caching is disabled, so each load fetches the page afresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 both loading indicators hide; any lower value shows them and moves the
                // bar, so a reload brings them back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        });


        // Script and DOM storage are enabled and the bridge is added before the page is loaded, so
        // the page can call back from its first run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new VerifyJsInterface(), "SlideVerifyJsInterface");
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so it does not close the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class VerifyJsInterface {

        @JavascriptInterface
        public void getSlideVerifyData(String data) {

            // Matches by substring, so a payload containing "true" anywhere counts as a pass;
            // other payloads are ignored and the dialog stays open.
            if (data.contains("true")) {
                callback.callBack(100);
                dismiss();
            }
        }
    }

    public interface VerifyCallback {
        void callBack(int state);
    }

}
