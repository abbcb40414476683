/*
 * Mutable builder that collects FileOptions values, records which ones were set in bitField, and
 * turns them into an immutable FileOptions through buildPartial or build. Values arrive either by
 * mergeFrom from another FileOptions or by mergeFromStream from a CodedInput. Each assignment sets
 * the matching presence bit, and buildPartial later copies those bits into the message. The
 * features message and the uninterpretedOption list each live in a plain field until the matching
 * get...FieldBuilder method moves the value into a lazily created field builder and nulls the
 * plain field. onChanged is called after changes, and build adds an initialization check on top of
 * buildPartial.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FileOptionsBuilder
extends BaseBuilder
implements OptionsBuilderInterface {
    // One bit per option that has been set; 0x100000 marks the option list as a private mutable copy.
    public int bitField;
    /**
     * The string options are typed Object because mergeFromStream stores what readBytes returns
     * while mergeFrom copies the other message's raw field, so either form can appear here.
     */
    public Object javaPackage = "";
    public Object javaOuterClassname = "";
    public boolean javaMultipleFiles;
    public boolean javaGenerateEqualsAndHash;
    public boolean javaStringCheckUtf8;
    /**
     * Holds the enum's number, not the enum; mergeFromStream only stores numbers that
     * OptimizeMode.forNumber recognises.
     */
    public int optimizeFor = 1;
    public Object goPackage = "";
    public boolean ccGenericServices;
    public boolean javaGenericServices;
    public boolean pyGenericServices;
    public boolean deprecated;
    /**
     * Starts true, unlike every other boolean option here.
     */
    public boolean ccEnableArenas = true;
    public Object objcClassPrefix = "";
    public Object csharpNamespace = "";
    public Object swiftPrefix = "";
    public Object phpClassPrefix = "";
    public Object phpNamespace = "";
    public Object phpMetadataNamespace = "";
    public Object rubyPackage = "";
    /**
     * Once getFeaturesFieldBuilder has run, features is null and the value is read through
     * featuresBuilder instead.
     */
    public FeatureSet features;
    public SingleMessageFieldBuilder<FeatureSet, FeatureSetBuilder, FeatureSetOrBuilder> featuresBuilder;
    /**
     * Starts as the shared empty list, so writes must go through
     * ensureUninterpretedOptionIsMutable, which copies it first; it is null once
     * getUninterpretedOptionFieldBuilder has taken over the contents.
     */
    public List<UninterpretedOption> uninterpretedOption = Collections.emptyList();
    public RepeatedMessageFieldBuilder<UninterpretedOption, UninterpretedOptionBuilder, UninterpretedOptionOrBuilder> uninterpretedOptionBuilder;

    /**
     * Initializes the shared accessor table for the FileOptions and builder pair on every call,
     * then returns that same shared table.
     */
    @Override
    public AccessorTable internalGetFieldAccessorTable() {
        AccessorTable table = DescriptorSchema.fileOptionsAccessorTable;
        table.ensureInitialized(FileOptions.class, FileOptionsBuilder.class);
        return table;
    }

    /**
     * With alwaysUseFieldBuilders set, both field builders are created up front, so features and
     * uninterpretedOption are null from the start and every access goes through the builders.
     */
    public FileOptionsBuilder() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
            this.getFeaturesFieldBuilder();
            this.getUninterpretedOptionFieldBuilder();
        }
    }

    /**
     * Same eager builder setup, with parent passed to the base class.
     */
    public FileOptionsBuilder(BuilderParent parent, ConstructorMarker marker) {
        super(parent);
        if (GeneratedMessage.alwaysUseFieldBuilders) {
            this.getFeaturesFieldBuilder();
            this.getUninterpretedOptionFieldBuilder();
        }
    }

    /**
     * The marker argument only selects this overload; its value is never read.
     */
    public FileOptionsBuilder(ConstructorMarker marker) {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
            this.getFeaturesFieldBuilder();
            this.getUninterpretedOptionFieldBuilder();
        }
    }

    @Override
    public MessageDescriptor getDescriptorForType() {
        return DescriptorSchema.fileOptionsDescriptor;
    }

    @Override
    public ProtoMessageLite getDefaultInstanceForType() {
        return FileOptions.getDefaultInstance();
    }

    @Override
    public ProtoMessage getDefaultMessageForType() {
        return FileOptions.getDefaultInstance();
    }

    /**
     * Builds the partial message first so it can be handed to newUninitializedException when a
     * required part is missing.
     */
    @Override
    public ProtoMessage build() {
        FileOptions options = this.buildPartial();
        if (!options.isInitialized()) {
            throw MessageBuilderBase.newUninitializedException(options);
        }
        return options;
    }

    /**
     * Copies the builder's state into a new FileOptions; the builder keeps its values and can
     * still be used afterward.
     */
    @Override
    public FileOptions buildPartial() {
        List<UninterpretedOption> list;
        FileOptions options = new FileOptions(this, null);
        // Without a field builder, the list is frozen and the mutable bit cleared, so the message
        // and the builder share one read-only list and the next builder write copies it first.
        if (this.uninterpretedOptionBuilder == null) {
            if ((this.bitField & 0x100000) != 0) {
                this.uninterpretedOption = Collections.unmodifiableList(this.uninterpretedOption);
                this.bitField &= 0xFFEFFFFF;
            }
            list = this.uninterpretedOption;
        } else {
            // With a field builder, the list comes from the builder's build method instead.
            list = this.uninterpretedOptionBuilder.build();
        }
        options.uninterpretedOption_ = list;
        // Each set bit copies one field and adds the same bit to flags, so bitField 0x21 copies
        // only javaPackage and optimizeFor and passes 0x21 to addPresenceBits; the 0x100000 list
        // bit is never passed on. With no bits set, the message keeps the values its constructor
        // gave it.
        int bits = this.bitField;
        if (bits != 0) {
            int flags = 0;
            if ((bits & 1) != 0) {
                options.javaPackage_ = this.javaPackage;
                flags |= 1;
            }
            if ((bits & 2) != 0) {
                options.javaOuterClassname_ = this.javaOuterClassname;
                flags |= 2;
            }
            if ((bits & 4) != 0) {
                options.javaMultipleFiles_ = this.javaMultipleFiles;
                flags |= 4;
            }
            if ((bits & 8) != 0) {
                options.javaGenerateEqualsAndHash_ = this.javaGenerateEqualsAndHash;
                flags |= 8;
            }
            if ((bits & 0x10) != 0) {
                options.javaStringCheckUtf8_ = this.javaStringCheckUtf8;
                flags |= 0x10;
            }
            if ((bits & 0x20) != 0) {
                options.optimizeFor_ = this.optimizeFor;
                flags |= 0x20;
            }
            if ((bits & 0x40) != 0) {
                options.goPackage_ = this.goPackage;
                flags |= 0x40;
            }
            if ((bits & 0x80) != 0) {
                options.ccGenericServices_ = this.ccGenericServices;
                flags |= 0x80;
            }
            if ((bits & 0x100) != 0) {
                options.javaGenericServices_ = this.javaGenericServices;
                flags |= 0x100;
            }
            if ((bits & 0x200) != 0) {
                options.pyGenericServices_ = this.pyGenericServices;
                flags |= 0x200;
            }
            if ((bits & 0x400) != 0) {
                options.deprecated_ = this.deprecated;
                flags |= 0x400;
            }
            if ((bits & 0x800) != 0) {
                options.ccEnableArenas_ = this.ccEnableArenas;
                flags |= 0x800;
            }
            if ((bits & 0x1000) != 0) {
                options.objcClassPrefix_ = this.objcClassPrefix;
                flags |= 0x1000;
            }
            if ((bits & 0x2000) != 0) {
                options.csharpNamespace_ = this.csharpNamespace;
                flags |= 0x2000;
            }
            if ((bits & 0x4000) != 0) {
                options.swiftPrefix_ = this.swiftPrefix;
                flags |= 0x4000;
            }
            if ((bits & 0x8000) != 0) {
                options.phpClassPrefix_ = this.phpClassPrefix;
                flags |= 0x8000;
            }
            if ((bits & 0x10000) != 0) {
                options.phpNamespace_ = this.phpNamespace;
                flags |= 0x10000;
            }
            if ((bits & 0x20000) != 0) {
                options.phpMetadataNamespace_ = this.phpMetadataNamespace;
                flags |= 0x20000;
            }
            if ((bits & 0x40000) != 0) {
                options.rubyPackage_ = this.rubyPackage;
                flags |= 0x40000;
            }
            if ((bits & 0x80000) != 0) {
                // The features value comes from the field builder when one exists, otherwise from
                // the plain field.
                SingleMessageFieldBuilder<FeatureSet, FeatureSetBuilder, FeatureSetOrBuilder> builder = this.featuresBuilder;
                options.features_ = builder == null ? this.features : builder.build();
                flags |= 0x80000;
            }
            FileOptions.addPresenceBits(options, flags);
        }
        this.onBuilt();
        return options;
    }

    /**
     * Both merge overrides take the typed path for a FileOptions and hand any other message type
     * to the base-class merge.
     */
    @Override
    public ProtoMessageBuilder mergeMessage(ProtoMessage message) {
        if (message instanceof FileOptions) {
            this.mergeFrom((FileOptions) message);
        } else {
            super.mergeFromMessage(message);
        }
        return this;
    }

    @Override
    public MessageBuilderBase mergeFromMessage(ProtoMessage message) {
        if (message instanceof FileOptions) {
            this.mergeFrom((FileOptions) message);
        } else {
            super.mergeFromMessage(message);
        }
        return this;
    }

    public FileOptionsBuilder mergeFrom(FileOptions other) {
        // Merging the default instance changes nothing, so it returns at once without calling
        // onChanged.
        if (other == FileOptions.getDefaultInstance()) {
            return this;
        }
        // Each option present in other overwrites this builder's value, sets its bit and calls
        // onChanged; options absent in other leave this builder untouched.
        if (other.hasJavaPackage()) {
            this.javaPackage = other.javaPackage_;
            this.bitField |= 1;
            this.onChanged();
        }
        if (other.hasJavaOuterClassname()) {
            this.javaOuterClassname = other.javaOuterClassname_;
            this.bitField |= 2;
            this.onChanged();
        }
        if (other.hasJavaMultipleFiles()) {
            this.javaMultipleFiles = other.getJavaMultipleFiles();
            this.bitField |= 4;
            this.onChanged();
        }
        if (other.hasJavaGenerateEqualsAndHash()) {
            this.javaGenerateEqualsAndHash = other.getJavaGenerateEqualsAndHash();
            this.bitField |= 8;
            this.onChanged();
        }
        if (other.hasJavaStringCheckUtf8()) {
            this.javaStringCheckUtf8 = other.getJavaStringCheckUtf8();
            this.bitField |= 0x10;
            this.onChanged();
        }
        if (other.hasOptimizeFor()) {
            // The enum is stored by number, and requireNonNull makes a null mode fail here before
            // any state changes.
            OptimizeMode mode = other.getOptimizeFor();
            Objects.requireNonNull(mode);
            this.bitField |= 0x20;
            this.optimizeFor = mode.getNumber();
            this.onChanged();
        }
        if (other.hasGoPackage()) {
            this.goPackage = other.goPackage_;
            this.bitField |= 0x40;
            this.onChanged();
        }
        if (other.hasCcGenericServices()) {
            this.ccGenericServices = other.getCcGenericServices();
            this.bitField |= 0x80;
            this.onChanged();
        }
        if (other.hasJavaGenericServices()) {
            this.javaGenericServices = other.getJavaGenericServices();
            this.bitField |= 0x100;
            this.onChanged();
        }
        if (other.hasPyGenericServices()) {
            this.pyGenericServices = other.getPyGenericServices();
            this.bitField |= 0x200;
            this.onChanged();
        }
        if (other.hasDeprecated()) {
            this.deprecated = other.getDeprecated();
            this.bitField |= 0x400;
            this.onChanged();
        }
        if (other.hasCcEnableArenas()) {
            this.ccEnableArenas = other.getCcEnableArenas();
            this.bitField |= 0x800;
            this.onChanged();
        }
        if (other.hasObjcClassPrefix()) {
            this.objcClassPrefix = other.objcClassPrefix_;
            this.bitField |= 0x1000;
            this.onChanged();
        }
        if (other.hasCsharpNamespace()) {
            this.csharpNamespace = other.csharpNamespace_;
            this.bitField |= 0x2000;
            this.onChanged();
        }
        if (other.hasSwiftPrefix()) {
            this.swiftPrefix = other.swiftPrefix_;
            this.bitField |= 0x4000;
            this.onChanged();
        }
        if (other.hasPhpClassPrefix()) {
            this.phpClassPrefix = other.phpClassPrefix_;
            this.bitField |= 0x8000;
            this.onChanged();
        }
        if (other.hasPhpNamespace()) {
            this.phpNamespace = other.phpNamespace_;
            this.bitField |= 0x10000;
            this.onChanged();
        }
        if (other.hasPhpMetadataNamespace()) {
            this.phpMetadataNamespace = other.phpMetadataNamespace_;
            this.bitField |= 0x20000;
            this.onChanged();
        }
        if (other.hasRubyPackage()) {
            this.rubyPackage = other.rubyPackage_;
            this.bitField |= 0x40000;
            this.onChanged();
        }
        // Features are merged field by field only when this builder already holds a set,
        // non-default value; otherwise other's set replaces it outright. An existing field builder
        // always merges.
        if (other.hasFeatures()) {
            FeatureSet otherFeatures = other.getFeatures();
            SingleMessageFieldBuilder<FeatureSet, FeatureSetBuilder, FeatureSetOrBuilder> builder = this.featuresBuilder;
            if (builder == null) {
                // Creating the field builder nulls features, so the merge happens on the builder's
                // own copy.
                if ((this.bitField & 0x80000) != 0 && this.features != null && this.features != FeatureSet.getDefaultInstance()) {
                    this.bitField |= 0x80000;
                    this.onChanged();
                    this.getFeaturesFieldBuilder().getBuilder().mergeFrom(otherFeatures);
                } else {
                    this.features = otherFeatures;
                }
            } else {
                builder.mergeFrom(otherFeatures);
            }
            // After a plain replacement, features is non-null and the presence bit gets set here.
            if (this.features != null) {
                this.bitField |= 0x80000;
                this.onChanged();
            }
        }
        // An empty local list adopts other's list directly without copying, and the mutable bit is
        // cleared so a later add copies it first; a non-empty list is made mutable and other's
        // options are appended.
        if (this.uninterpretedOptionBuilder == null) {
            if (!other.uninterpretedOption_.isEmpty()) {
                if (this.uninterpretedOption.isEmpty()) {
                    this.uninterpretedOption = other.uninterpretedOption_;
                    this.bitField &= 0xFFEFFFFF;
                } else {
                    this.ensureUninterpretedOptionIsMutable();
                    this.uninterpretedOption.addAll(other.uninterpretedOption_);
                }
                this.onChanged();
            }
        } else if (!other.uninterpretedOption_.isEmpty()) {
            // An empty field builder is detached and dropped so other's list can be adopted as is,
            // and a new builder is created only when alwaysUseFieldBuilders requires one; a
            // non-empty builder appends other's messages instead.
            if (this.uninterpretedOptionBuilder.isEmpty()) {
                this.uninterpretedOptionBuilder.parent = null;
                this.uninterpretedOptionBuilder = null;
                this.uninterpretedOption = other.uninterpretedOption_;
                this.bitField &= 0xFFEFFFFF;
                this.uninterpretedOptionBuilder = GeneratedMessage.alwaysUseFieldBuilders ? this.getUninterpretedOptionFieldBuilder() : null;
            } else {
                this.uninterpretedOptionBuilder.addAllMessages(other.uninterpretedOption_);
            }
        }
        // Extensions and unknown fields are merged after all known options.
        this.mergeExtensionFields(other);
        this.mergeUnknownFields(other.getUnknownFields());
        this.onChanged();
        return this;
    }

    /**
     * Returns false if set features are uninitialized, if any uninterpreted option is, or if the
     * extensions are; unset features are not checked. Each option is read from the builder's
     * messages when a builder exists, otherwise from the plain list.
     */
    @Override
    public final boolean isInitialized() {
        if ((this.bitField & 0x80000) != 0 && !this.getFeatures().isInitialized()) {
            return false;
        }
        int index = 0;
        while (index < (this.uninterpretedOptionBuilder == null ? this.uninterpretedOption.size() : this.uninterpretedOptionBuilder.getCount())) {
            if (!(this.uninterpretedOptionBuilder == null
                    ? this.uninterpretedOption.get(index)
                    : this.uninterpretedOptionBuilder.messages.get(index)).isInitialized()) {
                return false;
            }
            ++index;
        }
        if (!this.extensionsAreInitialized()) {
            return false;
        }
        return true;
    }

    /**
     * Reads tags until tag 0, or until parseUnknownField returns false. Each known tag stores one
     * option and sets its bit, a later scalar occurrence overwrites an earlier one, and
     * unrecognised tags go to parseUnknownField. Unlike mergeFrom, there is no onChanged per
     * field; a single one follows the loop.
     */
    public FileOptionsBuilder mergeFromStream(CodedInput input, ExtensionRegistry registry) {
        try {
            // A null registry fails before anything is read.
            ExtensionRegistry extensionRegistry = Objects.requireNonNull(registry);
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                this.javaPackage = input.readBytes();
                                this.bitField |= 1;
                                break;
                            }
                            case 66: {
                                this.javaOuterClassname = input.readBytes();
                                this.bitField |= 2;
                                break;
                            }
                            case 72: {
                                int value = input.readEnum();
                                // An enum number OptimizeMode doesn't know is kept as unknown
                                // field 9, leaving optimizeFor and its bit as they were.
                                if (OptimizeMode.forNumber(value) == null) {
                                    this.mergeUnknownVarintField(9, value);
                                    break;
                                }
                                this.optimizeFor = value;
                                this.bitField |= 0x20;
                                break;
                            }
                            case 80: {
                                this.javaMultipleFiles = input.readBool();
                                this.bitField |= 4;
                                break;
                            }
                            case 90: {
                                this.goPackage = input.readBytes();
                                this.bitField |= 0x40;
                                break;
                            }
                            case 128: {
                                this.ccGenericServices = input.readBool();
                                this.bitField |= 0x80;
                                break;
                            }
                            case 136: {
                                this.javaGenericServices = input.readBool();
                                this.bitField |= 0x100;
                                break;
                            }
                            case 144: {
                                this.pyGenericServices = input.readBool();
                                this.bitField |= 0x200;
                                break;
                            }
                            case 160: {
                                this.javaGenerateEqualsAndHash = input.readBool();
                                this.bitField |= 8;
                                break;
                            }
                            case 184: {
                                this.deprecated = input.readBool();
                                this.bitField |= 0x400;
                                break;
                            }
                            case 216: {
                                this.javaStringCheckUtf8 = input.readBool();
                                this.bitField |= 0x10;
                                break;
                            }
                            case 248: {
                                this.ccEnableArenas = input.readBool();
                                this.bitField |= 0x800;
                                break;
                            }
                            case 290: {
                                this.objcClassPrefix = input.readBytes();
                                this.bitField |= 0x1000;
                                break;
                            }
                            case 298: {
                                this.csharpNamespace = input.readBytes();
                                this.bitField |= 0x2000;
                                break;
                            }
                            case 314: {
                                this.swiftPrefix = input.readBytes();
                                this.bitField |= 0x4000;
                                break;
                            }
                            case 322: {
                                this.phpClassPrefix = input.readBytes();
                                this.bitField |= 0x8000;
                                break;
                            }
                            case 330: {
                                this.phpNamespace = input.readBytes();
                                this.bitField |= 0x10000;
                                break;
                            }
                            case 354: {
                                this.phpMetadataNamespace = input.readBytes();
                                this.bitField |= 0x20000;
                                break;
                            }
                            case 362: {
                                this.rubyPackage = input.readBytes();
                                this.bitField |= 0x40000;
                                break;
                            }
                            case 402: {
                                // The features message is read straight into the field builder,
                                // which is created here if needed.
                                input.readMessage(this.getFeaturesFieldBuilder().getBuilder(), extensionRegistry);
                                this.bitField |= 0x80000;
                                break;
                            }
                            case 7994: {
                                // Each occurrence adds one option, either to the plain list after
                                // making it mutable or to the field builder.
                                UninterpretedOption option = input.parseMessage(UninterpretedOption.parser(), extensionRegistry);
                                if (this.uninterpretedOptionBuilder == null) {
                                    this.ensureUninterpretedOptionIsMutable();
                                    this.uninterpretedOption.add(option);
                                    break;
                                }
                                this.uninterpretedOptionBuilder.addMessage(option);
                                break;
                            }
                            default: {
                                if (this.parseUnknownField(input, extensionRegistry, tag)) break;
                                done = true;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // A parse failure is replaced by whatever unwrapIOException returns before
                        // it propagates.
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    // On any failure, options read so far stay in the builder and onChanged still
                    // runs before the exception propagates.
                    this.onChanged();
                    throw e;
                }
            }
            this.onChanged();
            return this;
        } catch (Throwable thrown) {
            // Whatever was thrown propagates with its own type through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * The three stream-merge overrides differ only in declared return type, and all of them
     * delegate to mergeFromStream.
     */
    @Override
    public LiteMessageBuilder mergeFromCodedInput(CodedInput input, ExtensionRegistry registry) {
        this.mergeFromStream(input, registry);
        return this;
    }

    @Override
    public MessageBuilderBase mergeFromInput(CodedInput input, ExtensionRegistry registry) {
        this.mergeFromStream(input, registry);
        return this;
    }

    @Override
    public AbstractLiteBuilder mergeInput(CodedInput input, ExtensionRegistry registry) {
        this.mergeFromStream(input, registry);
        return this;
    }

    /**
     * Copies the list only once; after that the bit stays set and later calls reuse the same
     * ArrayList.
     */
    public final void ensureUninterpretedOptionIsMutable() {
        if ((this.bitField & 0x100000) == 0) {
            this.uninterpretedOption = new ArrayList<>(this.uninterpretedOption);
            this.bitField |= 0x100000;
        }
    }

    /**
     * Never returns null: with no builder and no value, it returns the default instance.
     */
    public FeatureSet getFeatures() {
        if (this.featuresBuilder == null) {
            return this.features == null ? FeatureSet.getDefaultInstance() : this.features;
        }
        return this.featuresBuilder.getMessage();
    }

    /**
     * Seeds the builder with the current value, or the default instance if none is set, then nulls
     * features so the builder is the only holder from then on.
     */
    public final SingleMessageFieldBuilder<FeatureSet, FeatureSetBuilder, FeatureSetOrBuilder> getFeaturesFieldBuilder() {
        if (this.featuresBuilder == null) {
            this.featuresBuilder = new SingleMessageFieldBuilder<>(this.getFeatures(), this.getParentForChildren(), this.isClean);
            this.features = null;
        }
        return this.featuresBuilder;
    }

    /**
     * Passes the current list along with whether it is already a private copy, then nulls the
     * plain list, so later code must use the builder rather than uninterpretedOption.
     */
    public final RepeatedMessageFieldBuilder<UninterpretedOption, UninterpretedOptionBuilder, UninterpretedOptionOrBuilder> getUninterpretedOptionFieldBuilder() {
        if (this.uninterpretedOptionBuilder == null) {
            this.uninterpretedOptionBuilder = new RepeatedMessageFieldBuilder<>(this.uninterpretedOption, (this.bitField & 0x100000) != 0, this.getParentForChildren(), this.isClean);
            this.uninterpretedOption = null;
        }
        return this.uninterpretedOptionBuilder;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
