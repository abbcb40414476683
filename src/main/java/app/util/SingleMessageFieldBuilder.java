package app.util;

/** Holds a message field either as a message or, once edited, as its builder (protobuf SingleFieldBuilderV3). */
public class SingleMessageFieldBuilder<M extends GeneratedMessage, B extends LiteMessageBuilder, I> {
    private M message;
    private B builder;
    private BuilderParent parent;
    private boolean isClean;

    public SingleMessageFieldBuilder(M message, BuilderParent parent, boolean isClean) {
        this.message = message;
        this.parent = parent;
        this.isClean = isClean;
    }

    @SuppressWarnings("unchecked")
    public M getMessage() {
        return builder == null ? message : (M) builder.build();
    }

    public M build() {
        isClean = true;
        return getMessage();
    }

    /** The field's builder; the caller is taken to change it. */
    @SuppressWarnings("unchecked")
    public B getBuilder() {
        if (builder == null) {
            builder = (B) message.toBuilder();
        }
        onChanged();
        return builder;
    }

    public SingleMessageFieldBuilder<M, B, I> mergeFrom(M value) {
        getBuilder().mergeMessage(value);
        return this;
    }

    private void onChanged() {
        if (isClean && parent != null) {
            parent.markDirty();
            isClean = false;
        }
    }
}
