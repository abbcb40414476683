package app.util;

/** An enum that has a wire number (protobuf Internal.EnumLite). */
public interface NumberedEnum {
    int getNumber();
}
