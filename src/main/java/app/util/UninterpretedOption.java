/*
 * Stores the option as the raw bytes that parsing takes from readRemaining; toBuilder copies those
 * bytes into a new builder, so building it again gives the same bytes.
 */
package app.util;

/** google.protobuf.UninterpretedOption; its fields are kept in wire format. */
public final class UninterpretedOption extends GeneratedMessage implements UninterpretedOptionOrBuilder {
    private static final MessageParser<UninterpretedOption> PARSER =
            (input, registry) -> new UninterpretedOption(input.readRemaining());

    UninterpretedOption(byte[] fields) {
        super(fields);
    }

    public static MessageParser<UninterpretedOption> parser() {
        return PARSER;
    }

    @Override
    public UninterpretedOptionBuilder toBuilder() {
        return new UninterpretedOptionBuilder().mergeFrom(this);
    }
}
