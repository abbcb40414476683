package app.util;

/** Builder of FeatureSet: merging appends the wire bytes, which is protobuf's merge rule. */
public final class FeatureSetBuilder extends WireFieldsBuilder<FeatureSetBuilder> implements FeatureSetOrBuilder {
    public FeatureSetBuilder mergeFrom(FeatureSet other) {
        return append(other.unknownFields);
    }

    @Override
    public FeatureSetBuilder mergeMessage(ProtoMessage other) {
        return mergeFrom((FeatureSet) other);
    }

    @Override
    public FeatureSet build() {
        return new FeatureSet(fields.toByteArray());
    }
}
