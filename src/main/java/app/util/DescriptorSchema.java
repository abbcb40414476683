/*
 * Holds one shared FileOptions descriptor and the accessor table built on it. Both are created
 * once, when the class loads.
 */
package app.util;

/** Descriptors and accessor tables of descriptor.proto's messages. */
public final class DescriptorSchema {
    public static final MessageDescriptor fileOptionsDescriptor = new MessageDescriptor("google.protobuf.FileOptions");
    public static final AccessorTable fileOptionsAccessorTable = new AccessorTable(fileOptionsDescriptor);

    private DescriptorSchema() {
    }
}
