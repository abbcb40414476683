package app.util;

/** What UninterpretedOption and its builder both answer. */
public interface UninterpretedOptionOrBuilder {
}
