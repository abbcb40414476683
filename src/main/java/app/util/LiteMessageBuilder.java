package app.util;

import java.io.IOException;

/** Builder of a protocol message (protobuf MessageLite.Builder). */
public interface LiteMessageBuilder {
    LiteMessageBuilder mergeFromCodedInput(CodedInput input, ExtensionRegistry registry) throws IOException;

    LiteMessageBuilder mergeMessage(ProtoMessage other);

    ProtoMessageLite build();
}
