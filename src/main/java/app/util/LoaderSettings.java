package app.util;

/** Experimental loader switches. */
public interface LoaderSettings {
}
