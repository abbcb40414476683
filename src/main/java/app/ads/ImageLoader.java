/*
 * Wraps Glide so each screen loads an image URL into an ImageView with the scaling it needs. Every
 * method except load goes through request(), which shows a light grey box while loading and again
 * if loading fails.
 */
package app.ads;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

/** Image loading over Glide 4. */
public final class ImageLoader {

    public static final ImageLoader INSTANCE = new ImageLoader();

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private ImageLoader() {
    }

    private RequestBuilder<Drawable> request(ImageView view, String url) {
        ColorDrawable placeholder = new ColorDrawable(0xFFE0E0E0);
        // One drawable serves as both placeholder and error image; Glide.with(view) ties the
        // request to the lifecycle of the view's host.
        return Glide.with(view).load(url).placeholder(placeholder).error(placeholder);
    }

    public void load(ImageView view, String url) {
        // Plain load with no placeholder, error image or transformation.
        Glide.with(view).load(url).into(view);
    }

    /** Ad images of any shape: fitted whole. */
    public void loadSmart(ImageView view, String url) {
        request(view, url).fitCenter().into(view);
    }

    public void loadImage(ImageView view, String url) {
        request(view, url).centerCrop().into(view);
    }

    public void loadDefault(ImageView view, String url) {
        request(view, url).into(view);
    }

    /** Portrait posters. */
    public void loadVertical(ImageView view, String url) {
        request(view, url).centerCrop().into(view);
    }

    public void loadCircle(ImageView view, String url) {
        request(view, url).circleCrop().into(view);
    }

    /** Cached per URL and day, so a cover changed on the server shows the next day. */
    public void loadSigned(ImageView view, String url) {
        // The signature is the number of whole UTC days since the epoch, e.g. 1,700,000,000,000 ms
        // gives 19675; when it changes, Glide's cache key changes and the image is fetched again.
        request(view, url).centerCrop().signature(new ObjectKey(System.currentTimeMillis() / DAY_MS)).into(view);
    }
}
