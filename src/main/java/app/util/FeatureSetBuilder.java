package app.util;

import java.io.ByteArrayOutputStream;

/** Builder of FeatureSet: merging appends the wire bytes, which is protobuf's merge rule. */
public final class FeatureSetBuilder implements LiteMessageBuilder, FeatureSetOrBuilder {
    private final ByteArrayOutputStream fields = new ByteArrayOutputStream();

    public FeatureSetBuilder mergeFrom(FeatureSet other) {
        fields.write(other.unknownFields, 0, other.unknownFields.length);
        return this;
    }

    @Override
    public FeatureSetBuilder mergeMessage(ProtoMessage other) {
        return mergeFrom((FeatureSet) other);
    }

    @Override
    public FeatureSetBuilder mergeFromCodedInput(CodedInput input, ExtensionRegistry registry) throws java.io.IOException {
        byte[] bytes = input.readRemaining();
        fields.write(bytes, 0, bytes.length);
        return this;
    }

    @Override
    public FeatureSet build() {
        return new FeatureSet(fields.toByteArray());
    }
}
