package app.util;

/** Builder of UninterpretedOption: merging appends the wire bytes, which is protobuf's merge rule. */
public final class UninterpretedOptionBuilder extends WireFieldsBuilder<UninterpretedOptionBuilder> implements UninterpretedOptionOrBuilder {
    public UninterpretedOptionBuilder mergeFrom(UninterpretedOption other) {
        return append(other.unknownFields);
    }

    @Override
    public UninterpretedOptionBuilder mergeMessage(ProtoMessage other) {
        return mergeFrom((UninterpretedOption) other);
    }

    @Override
    public UninterpretedOption build() {
        return new UninterpretedOption(fields.toByteArray());
    }
}
