package app.util;

/** Calls the wrapped supplier once, on the first get(), and keeps its value. */
public final class SupplierWrapper implements ValueSupplier<LoaderComponent> {
    private final ValueSupplier<LoaderComponent> supplier;
    private volatile LoaderComponent value;

    public SupplierWrapper(ValueSupplier<LoaderComponent> supplier) {
        this.supplier = supplier;
    }

    @Override
    public LoaderComponent get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = supplier.get();
                }
            }
        }
        return value;
    }
}
