package app.util;

/** Describes one field: its enum type and whether that enum is closed. */
public final class FieldInfo {
    private final EnumTypeDescriptor enumType;
    private final boolean closedEnum;

    public FieldInfo(EnumTypeDescriptor enumType, boolean closedEnum) {
        this.enumType = enumType;
        this.closedEnum = closedEnum;
    }

    public EnumTypeDescriptor getEnumType() {
        return enumType;
    }

    /** A closed enum drops unknown numbers; an open one keeps them. */
    public boolean isClosedEnum() {
        return closedEnum;
    }
}
