package app.util;

/** Describes one message type. */
public final class MessageDescriptor {
    public final String fullName;

    public MessageDescriptor(String fullName) {
        this.fullName = fullName;
    }
}
