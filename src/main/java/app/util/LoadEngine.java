package app.util;

/** Runs loads and keeps the resource caches. */
public interface LoadEngine {
}
