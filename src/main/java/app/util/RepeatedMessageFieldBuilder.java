/*
 * Keeps a list of messages that may start out shared with a built message. The first add copies it
 * into a private ArrayList, and the first add after a build marks the parent builder dirty once,
 * until the next build sets isClean again.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds a repeated message field (protobuf RepeatedFieldBuilderV3); copies a shared list before the first change. */
public class RepeatedMessageFieldBuilder<M extends GeneratedMessage, B, I> {
    public List<M> messages;
    /**
     * False while messages may still be the caller's list; ensureMutableMessageList copies it and
     * then sets this, so later adds write in place.
     */
    private boolean isMessagesListMutable;
    public BuilderParent parent;
    private boolean isClean;

    public RepeatedMessageFieldBuilder(List<M> messages, boolean isMessagesListMutable, BuilderParent parent, boolean isClean) {
        this.messages = messages;
        this.isMessagesListMutable = isMessagesListMutable;
        this.parent = parent;
        this.isClean = isClean;
    }

    public int getCount() {
        return messages.size();
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    public RepeatedMessageFieldBuilder<M, B, I> addMessage(M message) {
        ensureMutableMessageList();
        messages.add(message);
        onChanged();
        return this;
    }

    public RepeatedMessageFieldBuilder<M, B, I> addAllMessages(List<M> values) {
        ensureMutableMessageList();
        messages.addAll(values);
        onChanged();
        return this;
    }

    /** An unmodifiable copy, so later adds do not show in the built message. */
    public List<M> build() {
        isClean = true;
        // An empty field gives Collections.emptyList() rather than a fresh copy.
        return messages.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(messages));
    }

    private void ensureMutableMessageList() {
        if (!isMessagesListMutable) {
            messages = new ArrayList<>(messages);
            isMessagesListMutable = true;
        }
    }

    private void onChanged() {
        // With a null parent no change is ever reported, and isClean keeps its value.
        if (isClean && parent != null) {
            parent.markDirty();
            isClean = false;
        }
    }
}
