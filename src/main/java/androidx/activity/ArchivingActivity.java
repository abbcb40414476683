/*
 * Shows the filing-information screen: AppConfig.INSTANCE.setIcpText fills two labels, and tapping
 * tvBeian opens the public filing site in WebsiteActivity.
 */
package androidx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ads.AppConfig;
import app.tianyi.medicine.xy.R;

public class ArchivingActivity extends ParentActivity implements View.OnClickListener {

    public TextView tvTitle;

    private void initClick() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvBeian).setOnClickListener(this);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("备案信息");

        //设置备案
        TextView tvName = findViewById(R.id.tvName);
        TextView tvBeian = findViewById(R.id.tvBeian);
        // tvBeian is both filled here and bound as a click target above, so its text is what the
        // user taps.
        AppConfig.INSTANCE.setIcpText(tvName,tvBeian);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beian);
        initClick();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            finish();

        } else if (id == R.id.tvBeian) {
            // The page opens under the same title as this screen.
            String url = "https://beian.miit.gov.cn/";
            WebsiteActivity.invoke(this, url, "备案信息");

        }
    }
}
