package app.util;

import java.io.ByteArrayOutputStream;

/** Builder of UninterpretedOption: merging appends the wire bytes, which is protobuf's merge rule. */
public final class UninterpretedOptionBuilder implements LiteMessageBuilder, UninterpretedOptionOrBuilder {
    private final ByteArrayOutputStream fields = new ByteArrayOutputStream();

    public UninterpretedOptionBuilder mergeFrom(UninterpretedOption other) {
        fields.write(other.unknownFields, 0, other.unknownFields.length);
        return this;
    }

    @Override
    public UninterpretedOptionBuilder mergeMessage(ProtoMessage other) {
        return mergeFrom((UninterpretedOption) other);
    }

    @Override
    public UninterpretedOptionBuilder mergeFromCodedInput(CodedInput input, ExtensionRegistry registry) throws java.io.IOException {
        byte[] bytes = input.readRemaining();
        fields.write(bytes, 0, bytes.length);
        return this;
    }

    @Override
    public UninterpretedOption build() {
        return new UninterpretedOption(fields.toByteArray());
    }
}
