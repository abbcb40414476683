package app.util;

/** What FeatureSet and its builder both answer. */
public interface FeatureSetOrBuilder {
}
