package app.util;

import java.io.IOException;

/** Parses one message type (protobuf Parser). */
public interface MessageParser<T> {
    T parsePartialFrom(CodedInput input, ExtensionRegistry registry) throws IOException;
}
