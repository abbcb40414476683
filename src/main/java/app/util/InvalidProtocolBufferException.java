package app.util;

import java.io.IOException;

/** Thrown when the protocol message input is malformed. */
public class InvalidProtocolBufferException extends IOException {
    public InvalidProtocolBufferException(String message) {
        super(message);
    }

    /** The IOException behind this one if there is one, else this exception. */
    public IOException unwrapIOException() {
        return getCause() instanceof IOException ? (IOException) getCause() : this;
    }
}
