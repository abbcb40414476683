/*
 * Context wrapper that carries the shared objects an image-loading setup needs: an array pool,
 * factories for request options and view targets, per-class transition options, request listeners,
 * the engine, experiment settings, a log level and a Registry supplier. The constructor sets every
 * field except options. getComponent fetches the Registry on demand through the wrapped supplier.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideExperiments;
import com.bumptech.glide.Registry;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTargetFactory;

import java.util.List;
import java.util.Map;

public class ImageLoaderContext extends ContextWrapper {
    /**
     * A single GenericTransitionOptions instance shared across the class.
     */
    public static final TransitionOptions<?, ?> EMPTY_FACTORY = new GenericTransitionOptions<>();

    public final ArrayPool pool;
    public final Map<Class<?>, TransitionOptions<?, ?>> factories;
    public final List<RequestListener<Object>> listeners;
    public final ImageViewTargetFactory targetFactory;
    public final Glide.RequestOptionsFactory optionsFactory;
    public final Engine engine;
    public final GlideExperiments settings;
    public final int logLevel;
    public final ValueSupplier<Registry> componentSupplier;

    public ImageLoaderContext(Context context, ArrayPool pool, ValueSupplier<Registry> supplier, ImageViewTargetFactory targetFactory,
                              Glide.RequestOptionsFactory optionsFactory, Map<Class<?>, TransitionOptions<?, ?>> factories, List<RequestListener<Object>> listeners,
                              Engine engine, GlideExperiments settings, int logLevel) {
        // Wraps the application context, so the Context passed in is not kept by this object.
        super(context.getApplicationContext());
        this.pool = pool;
        this.targetFactory = targetFactory;
        this.optionsFactory = optionsFactory;
        this.listeners = listeners;
        this.factories = factories;
        this.engine = engine;
        this.settings = settings;
        this.logLevel = logLevel;
        this.componentSupplier = new SupplierWrapper(supplier);
    }

    /**
     * The constructor never sets this; it stays null until assigned from outside.
     */
    public RequestOptions options;

    public Registry getComponent() {
        return componentSupplier.get();
    }
}
