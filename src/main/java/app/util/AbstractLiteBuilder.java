/*
 * Gives message builders a chaining form of mergeFromCodedInput, while subclasses do the parsing
 * and supply the default message.
 */
package app.util;

import java.io.IOException;

/** Base of the message builders (protobuf AbstractMessageLite.Builder). */
public abstract class AbstractLiteBuilder implements LiteMessageBuilder {
    public abstract ProtoMessageLite getDefaultInstanceForType();

    /**
     * Any IOException thrown while parsing propagates to the caller.
     */
    public AbstractLiteBuilder mergeInput(CodedInput input, ExtensionRegistry registry) throws IOException {
        mergeFromCodedInput(input, registry);
        return this;
    }
}
