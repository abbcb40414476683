package app.util;

/** Makes the default load options. */
public interface OptionsFactory {
}
