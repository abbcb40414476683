package app.util;

/** Source of screen dimensions. */
public interface MetricsSource {
}
