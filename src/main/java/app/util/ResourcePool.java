package app.util;

/** Pool of reusable byte and int arrays. */
public interface ResourcePool {
}
