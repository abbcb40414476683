package app.util;

/** What FileOptions and its builder both answer. */
public interface OptionsBuilderInterface {
    FeatureSet getFeatures();
}
