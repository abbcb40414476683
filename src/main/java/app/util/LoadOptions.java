package app.util;

/** Options for one load. */
public interface LoadOptions {
}
