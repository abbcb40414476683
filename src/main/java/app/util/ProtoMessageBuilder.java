package app.util;

/** Builder of a message with a descriptor (protobuf Message.Builder). */
public interface ProtoMessageBuilder extends LiteMessageBuilder {
    @Override
    ProtoMessageBuilder mergeMessage(ProtoMessage other);

    @Override
    ProtoMessage build();

    ProtoMessage buildPartial();

    MessageDescriptor getDescriptorForType();

    ProtoMessage getDefaultMessageForType();
}
