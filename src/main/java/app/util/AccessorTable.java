package app.util;

/** Reflection table of one message type; bound to its message and builder classes on first use. */
public final class AccessorTable {
    public final MessageDescriptor descriptor;
    public Class<? extends GeneratedMessage> messageClass;
    public Class<? extends GeneratedBuilder<?>> builderClass;

    public AccessorTable(MessageDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public synchronized AccessorTable ensureInitialized(Class<? extends GeneratedMessage> messageClass,
                                                        Class<? extends GeneratedBuilder<?>> builderClass) {
        if (this.messageClass == null) {
            this.messageClass = messageClass;
            this.builderClass = builderClass;
        }
        return this;
    }
}
