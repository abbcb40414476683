package app.util;

/** The transition factory used for types that have none registered. */
public final class DefaultTypeFactory<B> implements TypeFactory<DefaultTypeFactory<B>, B> {
}
