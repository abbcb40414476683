package app.util;

/** A protocol message with a descriptor (protobuf Message). */
public interface ProtoMessage extends ProtoMessageLite {
}
