package app.util;

/** A protocol message (protobuf MessageLite). */
public interface ProtoMessageLite {
    boolean isInitialized();

    LiteMessageBuilder toBuilder();
}
