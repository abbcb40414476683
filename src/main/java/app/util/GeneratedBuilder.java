package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Base of generated builders (protobuf GeneratedMessageV3.Builder): parent notification and unknown fields. */
public abstract class GeneratedBuilder<B> extends MessageBuilderBase {
    public final BuilderParent builderParent;
    /** True after a build until the next change; only then is the parent told again. */
    public boolean isClean;
    /** Fields this builder does not know, kept in wire format. */
    public final ByteArrayOutputStream unknownFields = new ByteArrayOutputStream();

    protected GeneratedBuilder() {
        this(null);
    }

    protected GeneratedBuilder(BuilderParent parent) {
        this.builderParent = parent;
    }

    public abstract AccessorTable internalGetFieldAccessorTable();

    /** With no fields of its own, every field read is kept as unknown. */
    @Override
    public LiteMessageBuilder mergeFromCodedInput(CodedInput input, ExtensionRegistry registry) throws IOException {
        int tag;
        do {
            tag = input.readTag();
        } while (tag != 0 && parseUnknownField(input, registry, tag));
        onChanged();
        return this;
    }

    @Override
    public MessageBuilderBase mergeFromMessage(ProtoMessage other) {
        if (other.getClass() != getDefaultMessageForType().getClass()) {
            throw new IllegalArgumentException("mergeFrom(Message) can only merge messages of the same type.");
        }
        mergeUnknownFields(((GeneratedMessage) other).getUnknownFields());
        return this;
    }

    public void onBuilt() {
        if (builderParent != null) {
            isClean = true;
        }
    }

    public void onChanged() {
        if (isClean && builderParent != null) {
            builderParent.markDirty();
            isClean = false;
        }
    }

    /** Lets nested builders report their changes as changes of this builder. */
    public BuilderParent getParentForChildren() {
        return this::onChanged;
    }

    public void mergeUnknownFields(byte[] fields) {
        unknownFields.write(fields, 0, fields.length);
        onChanged();
    }

    /** Keeps a varint (such as an enum number this version does not know) as an unknown field. */
    public void mergeUnknownVarintField(int field, int value) {
        CodedInput.writeVarint(unknownFields, field << 3);
        CodedInput.writeVarint(unknownFields, value);
    }

    /** Copies the field whose tag was just read into the unknown fields; false at an end-group tag. */
    public boolean parseUnknownField(CodedInput input, ExtensionRegistry registry, int tag) throws IOException {
        int start = input.tagStart;
        if (!input.skipField(tag)) {
            return false;
        }
        unknownFields.write(input.buffer, start, input.pos - start);
        return true;
    }
}
