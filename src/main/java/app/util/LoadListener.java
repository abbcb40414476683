package app.util;

/** Told when an image load ends. */
public interface LoadListener<T> {
}
