/*
 * Shows one image on its own screen. invoke passes the URL in the "imgUrl" extra, onCreate loads
 * it into the photo view through ImageLoader, and the back button finishes the activity.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.tianyi.medicine.xy.R;

import app.ads.ImageLoader;

public class ImageActivity extends Activity {

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * The URL travels as the "imgUrl" extra, which onCreate reads back under the same key.
     */
    public static void invoke(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.at_photo_view);
        ImageLoader.INSTANCE.load(findViewById(R.id.xglo_photo_view), getIntent().getStringExtra("imgUrl"));
        findViewById(R.id.xgloivBack).setOnClickListener(this::onBackClicked);
    }
}
