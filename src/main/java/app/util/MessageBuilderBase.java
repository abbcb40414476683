package app.util;

import java.io.IOException;

/** Base of the builders of messages with descriptors (protobuf AbstractMessage.Builder). */
public abstract class MessageBuilderBase extends AbstractLiteBuilder implements ProtoMessageBuilder {

    /** Merges a message of another class; the builder merges its own type itself. */
    public abstract MessageBuilderBase mergeFromMessage(ProtoMessage other);

    @Override
    public ProtoMessageBuilder mergeMessage(ProtoMessage other) {
        return mergeFromMessage(other);
    }

    @Override
    public ProtoMessage build() {
        ProtoMessage message = buildPartial();
        if (!message.isInitialized()) {
            throw newUninitializedException(message);
        }
        return message;
    }

    @Override
    public ProtoMessageLite getDefaultInstanceForType() {
        return getDefaultMessageForType();
    }

    public MessageBuilderBase mergeFromInput(CodedInput input, ExtensionRegistry registry) throws IOException {
        mergeFromCodedInput(input, registry);
        return this;
    }

    public static RuntimeException newUninitializedException(ProtoMessage message) {
        return new IllegalStateException("Message missing required fields: " + message.getClass().getName());
    }
}
