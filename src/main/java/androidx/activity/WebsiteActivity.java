/*
 * Opens the URL and title passed in the intent inside a full-screen WebView, with a title bar and
 * a loading progress bar. configViews finds the views and then calls initDatas, which starts the
 * load and installs the page clients. Back, both from the title bar and from the device key, steps
 * back through WebView history before closing the activity. A soft-keyboard listener sends the
 * keyboard height into the page, and onDestroy unregisters it.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.KeyboardUtils;
import com.widget.TitleView;

import app.ads.Logger;

import app.tianyi.medicine.xy.R;

public class WebsiteActivity extends Activity {

    public WebView xglomWebsite;
    public TitleView xglomTitleView;
    public ProgressBar xgloprogressBar;
    /**
     * Title from the intent's "tpl_name" extra, shown until the page supplies its own.
     */
    public String xglotitle;

    private void goBackOrFinish() {
        if (xglomWebsite.canGoBack()) {
            xglomWebsite.goBack();
        } else {
            finish();
        }
    }

    private void onCloseClick() {
        finish();
    }

    public static void invoke(Context context, String url, String tplName) {
        Intent intent = new Intent(context, WebsiteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tpl_name", tplName);
        context.startActivity(intent);
    }

    public void configViews() {
        xglotitle = getIntent().getStringExtra("tpl_name");
        xglomWebsite = findViewById(R.id.xgloww_website);
        xglomTitleView = findViewById(R.id.xglotitleView);
        xglomTitleView.setTitle(xglotitle);
        // The left button goes back through the page history, while the right button closes the
        // activity straight away.
        xglomTitleView.setOnClickLeftListener(() -> goBackOrFinish());
        xglomTitleView.setOnClickRightListener(() -> onCloseClick());
        xgloprogressBar = findViewById(R.id.xgloloading_progress);
        initDatas();
    }

    public void initDatas() {
        String url = getIntent().getStringExtra("url");
        Logger.info("==============>>>> url = " + url);
        xglomWebsite.loadUrl(url);
        WebSettings webSettings = xglomWebsite.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Each change in keyboard height calls the page's own setKeyBoardHeight script function.
        // The result of that call is ignored.
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                xglomWebsite.evaluateJavascript("javascript:setKeyBoardHeight(" + height + ")", value -> {
                });
            }
        });
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        xglomWebsite.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides when loading reaches 100 and reappears if a later load reports
                // less.
                if (newProgress == 100) {
                    xgloprogressBar.setVisibility(View.GONE);
                } else {
                    if (xgloprogressBar.getVisibility() == View.GONE) {
                        xgloprogressBar.setVisibility(View.VISIBLE);
                    }
                    xgloprogressBar.setProgress(newProgress);
                }
            }
        });
        xglomWebsite.setWebViewClient(new WebViewClient() {
            // An empty page title leaves the current title in place.
            private void updateTitle(WebView view) {
                if (!TextUtils.isEmpty(view.getTitle())) {
                    xglomTitleView.setTitle(view.getTitle());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 500 ms after the page finishes before reading its title.
                xglomTitleView.postDelayed(() -> updateTitle(view), 500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView, and returning true stops the default
                // handling.
                view.loadUrl(url);
                // APK links are also handed to the system so they can be downloaded
                if (url.endsWith(".apk")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        WebsiteActivity.this.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_website);
        configViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initDatas.
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back one WebView page while there is history; otherwise the default back
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && xglomWebsite.canGoBack()) {
            xglomWebsite.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
