/*
 * Models FileOptions with one Java field per option plus the presence mask bitField0_. Each has
 * method tests its own bit, from 0x1 for javaPackage up to 0x80000 for features. The builder
 * constructor passes only the builder's unknown bytes to GeneratedMessage, and presence bits
 * arrive separately through addPresenceBits. isInitialized checks only the nested messages.
 * getOptimizeFor and getFeatures put defaults in place of unknown or absent values.
 */
package app.util;

import java.util.Collections;
import java.util.List;

/** google.protobuf.FileOptions. A field is present only while its bit in bitField0_ is set. */
public final class FileOptions extends GeneratedMessage implements ProtoMessageLite, ProtoMessage, OptionsBuilderInterface {
    private static final FileOptions DEFAULT_INSTANCE = new FileOptions();

    /**
     * Bits follow the order of the has methods, for example 0x20 is optimizeFor and 0x400 is
     * deprecated.
     */
    public int bitField0_;
    /** String options hold what was read or set: a byte[] from the wire or a String. */
    public Object javaPackage_ = "";
    public Object javaOuterClassname_ = "";
    public Object goPackage_ = "";
    public Object objcClassPrefix_ = "";
    public Object csharpNamespace_ = "";
    public Object swiftPrefix_ = "";
    public Object phpClassPrefix_ = "";
    public Object phpNamespace_ = "";
    public Object phpMetadataNamespace_ = "";
    public Object rubyPackage_ = "";
    public boolean javaMultipleFiles_;
    public boolean javaGenerateEqualsAndHash_;
    public boolean javaStringCheckUtf8_;
    public boolean ccGenericServices_;
    public boolean javaGenericServices_;
    public boolean pyGenericServices_;
    public boolean deprecated_;
    /**
     * Starts true, so getCcEnableArenas answers true even while hasCcEnableArenas is false.
     */
    public boolean ccEnableArenas_ = true;
    /**
     * Holds the raw wire number, and getOptimizeFor maps it to an OptimizeMode.
     */
    public int optimizeFor_ = 1;
    /**
     * Null until it is set, and getFeatures reads null as the empty default.
     */
    public FeatureSet features_;
    public List<UninterpretedOption> uninterpretedOption_ = Collections.emptyList();

    private FileOptions() {
        super(new byte[0]);
    }

    /**
     * The marker only selects this overload. toByteArray gives the message its own copy of the
     * builder's unknown bytes.
     */
    public FileOptions(FileOptionsBuilder builder, ConstructorMarker marker) {
        super(builder.unknownFields.toByteArray());
    }

    public static FileOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Sets the presence bits that buildPartial gathered. */
    public static int addPresenceBits(FileOptions options, int flags) {
        // ORs the flags into the mask, so bits already set stay set. For example, 0x1 followed by
        // 0x20 leaves 0x21.
        return options.bitField0_ |= flags;
    }

    @Override
    public boolean isInitialized() {
        // A present but uninitialized features message fails the whole message. An absent one is
        // not checked.
        if (hasFeatures() && !getFeatures().isInitialized()) {
            return false;
        }
        // Every uninterpreted option must pass, and an empty list passes.
        for (UninterpretedOption option : uninterpretedOption_) {
            if (!option.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public FileOptionsBuilder toBuilder() {
        return new FileOptionsBuilder().mergeFrom(this);
    }

    public boolean hasJavaPackage() {
        // Each has method looks only at its bit and never at the field's value, so a field holding
        // its default still reports present once its bit is set.
        return (bitField0_ & 0x1) != 0;
    }

    public boolean hasJavaOuterClassname() {
        return (bitField0_ & 0x2) != 0;
    }

    public boolean hasJavaMultipleFiles() {
        return (bitField0_ & 0x4) != 0;
    }

    public boolean hasJavaGenerateEqualsAndHash() {
        return (bitField0_ & 0x8) != 0;
    }

    public boolean hasJavaStringCheckUtf8() {
        return (bitField0_ & 0x10) != 0;
    }

    public boolean hasOptimizeFor() {
        return (bitField0_ & 0x20) != 0;
    }

    public boolean hasGoPackage() {
        return (bitField0_ & 0x40) != 0;
    }

    public boolean hasCcGenericServices() {
        return (bitField0_ & 0x80) != 0;
    }

    public boolean hasJavaGenericServices() {
        return (bitField0_ & 0x100) != 0;
    }

    public boolean hasPyGenericServices() {
        return (bitField0_ & 0x200) != 0;
    }

    public boolean hasDeprecated() {
        return (bitField0_ & 0x400) != 0;
    }

    public boolean hasCcEnableArenas() {
        return (bitField0_ & 0x800) != 0;
    }

    public boolean hasObjcClassPrefix() {
        return (bitField0_ & 0x1000) != 0;
    }

    public boolean hasCsharpNamespace() {
        return (bitField0_ & 0x2000) != 0;
    }

    public boolean hasSwiftPrefix() {
        return (bitField0_ & 0x4000) != 0;
    }

    public boolean hasPhpClassPrefix() {
        return (bitField0_ & 0x8000) != 0;
    }

    public boolean hasPhpNamespace() {
        return (bitField0_ & 0x10000) != 0;
    }

    public boolean hasPhpMetadataNamespace() {
        return (bitField0_ & 0x20000) != 0;
    }

    public boolean hasRubyPackage() {
        return (bitField0_ & 0x40000) != 0;
    }

    public boolean hasFeatures() {
        return (bitField0_ & 0x80000) != 0;
    }

    public boolean getJavaMultipleFiles() {
        return javaMultipleFiles_;
    }

    public boolean getJavaGenerateEqualsAndHash() {
        return javaGenerateEqualsAndHash_;
    }

    public boolean getJavaStringCheckUtf8() {
        return javaStringCheckUtf8_;
    }

    public boolean getCcGenericServices() {
        return ccGenericServices_;
    }

    public boolean getJavaGenericServices() {
        return javaGenericServices_;
    }

    public boolean getPyGenericServices() {
        return pyGenericServices_;
    }

    public boolean getDeprecated() {
        return deprecated_;
    }

    public boolean getCcEnableArenas() {
        return ccEnableArenas_;
    }

    public OptimizeMode getOptimizeFor() {
        // forNumber gives null for a number that has no OptimizeMode constant, and that case reads
        // as SPEED while optimizeFor_ keeps the raw number.
        OptimizeMode mode = OptimizeMode.forNumber(optimizeFor_);
        return mode == null ? OptimizeMode.SPEED : mode;
    }

    @Override
    public FeatureSet getFeatures() {
        // Never returns null, because an unset features_ reads as FeatureSet's empty default
        // instance.
        return features_ == null ? FeatureSet.getDefaultInstance() : features_;
    }
}
