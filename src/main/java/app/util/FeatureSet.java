/*
 * Keeps every FeatureSet field only as raw wire bytes in GeneratedMessage. The default instance
 * has no bytes, and toBuilder copies a message's bytes into a fresh builder.
 */
package app.util;

/** google.protobuf.FeatureSet; its fields are kept in wire format. */
public final class FeatureSet extends GeneratedMessage implements FeatureSetOrBuilder {
    private static final FeatureSet DEFAULT_INSTANCE = new FeatureSet(new byte[0]);

    FeatureSet(byte[] fields) {
        super(fields);
    }

    public static FeatureSet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public FeatureSetBuilder toBuilder() {
        return new FeatureSetBuilder().mergeFrom(this);
    }
}
