package app.util;

import com.bumptech.glide.Registry;

/** Calls the wrapped supplier once, on the first get(), and keeps its value. */
public final class SupplierWrapper implements ValueSupplier<Registry> {
    private final ValueSupplier<Registry> supplier;
    private volatile Registry value;

    public SupplierWrapper(ValueSupplier<Registry> supplier) {
        this.supplier = supplier;
    }

    @Override
    public Registry get() {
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
