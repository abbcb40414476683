package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Builder of a message kept in wire format: merging appends the wire bytes, which is protobuf's merge rule. */
abstract class WireFieldsBuilder<B extends WireFieldsBuilder<B>> implements LiteMessageBuilder {
    final ByteArrayOutputStream fields = new ByteArrayOutputStream();

    @SuppressWarnings("unchecked")
    B append(byte[] bytes) {
        fields.write(bytes, 0, bytes.length);
        return (B) this;
    }

    @Override
    public B mergeFromCodedInput(CodedInput input, ExtensionRegistry registry) throws IOException {
        return append(input.readRemaining());
    }
}
