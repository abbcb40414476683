package app.util;

/** Told when a nested builder changes, so the outer builder is rebuilt. */
public interface BuilderParent {
    void markDirty();
}
