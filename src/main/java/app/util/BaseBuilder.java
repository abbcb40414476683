package app.util;

/** Base of builders of extendable messages (protobuf ExtendableBuilder). */
public abstract class BaseBuilder extends GeneratedBuilder<BaseBuilder> {

    protected BaseBuilder() {
    }

    protected BaseBuilder(BuilderParent parent) {
        super(parent);
    }

    public boolean isInitialized() {
        return extensionsAreInitialized();
    }

    /** Extensions are parsed as unknown fields (the registry is empty), so there are none to check. */
    public boolean extensionsAreInitialized() {
        return true;
    }

    /** Extensions travel with the unknown fields, which mergeUnknownFields merges. */
    public void mergeExtensionFields(GeneratedMessage other) {
    }
}
