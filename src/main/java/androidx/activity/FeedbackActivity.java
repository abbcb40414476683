/*
 * Collects feedback text and posts it with EasyHttp as a VideoFeedbackApi request built from 0,
 * the text, 0, an empty string and 0. submit trims the input and stops with a toast when nothing
 * is left. Otherwise it shows a progress dialog, which onHttpEnd hides whatever the outcome, and
 * the screen closes only when the reply reports success.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.VideoFeedbackApi;
import com.http.model.HttpData;

import app.tianyi.medicine.xy.R;

/**
 * Feedback form: the text goes to the backend as a general (type 0) feedback not tied to a video.
 */
public class FeedbackActivity extends ParentActivity {

    private EditText etContent;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText("意见反馈");
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.tvSubmit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String message = etContent.getText().toString().trim();
        // Input made only of whitespace is empty after trim, so no request is sent.
        if (message.isEmpty()) {
            ToastUtils.showShort("请输入反馈内容");
            return;
        }
        showDialog();
        EasyHttp.post(this)
                .api(new VideoFeedbackApi(0, message, 0, "", 0))
                .request(new HttpCallbackProxy<HttpData<String>>(this) {
                    @Override
                    public void onHttpEnd(okhttp3.Call call) {
                        super.onHttpEnd(call);
                        hideDialog();
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        ToastUtils.showLong("提交失败，请稍后再试");
                    }

                    @Override
                    public void onHttpSuccess(HttpData<String> data) {
                        // A reply can arrive normally and still report failure; in that case the
                        // failure toast is shown and the screen stays open with the text kept for
                        // another try.
                        ToastUtils.showShort(data.isRequestSuccess() ? "反馈成功" : "反馈失败");
                        if (data.isRequestSuccess()) {
                            finish();
                        }
                    }
                });
    }
}
