package app.util;

/** Makes the transition for one resource type (A: the options type, B: the resource type). */
public interface TypeFactory<A, B> {
}
