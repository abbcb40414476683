package app.util;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.Map;

/**
 * Wraps the application context rather than the one passed in, so this object never holds a
 * shorter-lived context such as an activity.
 */
public class ImageLoaderContext extends ContextWrapper {
    public static final TypeFactory<?, ?> EMPTY_FACTORY = new DefaultTypeFactory<>();

    public final ResourcePool pool;
    public final Map<Class<?>, TypeFactory<?, ?>> factories;
    public final List<LoadListener<Object>> listeners;
    public final TargetFactory targetFactory;
    public final OptionsFactory optionsFactory;
    public final LoadEngine engine;
    public final LoaderSettings settings;
    public final int logLevel;
    public final ValueSupplier<LoaderComponent> componentSupplier;

    public ImageLoaderContext(Context context, ResourcePool pool, ValueSupplier<LoaderComponent> supplier, TargetFactory targetFactory,
                              OptionsFactory optionsFactory, Map<Class<?>, TypeFactory<?, ?>> factories, List<LoadListener<Object>> listeners,
                              LoadEngine engine, LoaderSettings settings, int logLevel) {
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
     * Unlike the other fields this is mutable and starts null until assigned.
     */
    public LoadOptions options;

    public LoaderComponent getComponent() {
        return componentSupplier.get();
    }
}
