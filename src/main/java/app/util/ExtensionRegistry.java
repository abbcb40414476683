package app.util;

/** The extensions known while parsing; none are registered, so extensions are read as unknown fields. */
public final class ExtensionRegistry {
}
