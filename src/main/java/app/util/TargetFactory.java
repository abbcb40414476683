package app.util;

/** Makes the view targets that loads are drawn into. */
public interface TargetFactory {
}
