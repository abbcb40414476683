/*
 * Two invocation kinds, each tied to a number, looked up by that number or by name.
 */
package app.util;

public enum InvokeKind {
    STATIC(0),
    VIRTUAL(1),
    ;

    private final int type;

    InvokeKind(int type) {
        this.type = type;
    }

    public static InvokeKind getOpcode(int type) {
        for (InvokeKind value : values()) {
            if (value.getType() == type)
                return value;
        }
        throw new IllegalArgumentException(
                "Unknown opcode: " + type);
    }

    /**
     * Matching ignores case, so "virtual" gives VIRTUAL; an unknown or null name throws
     * IllegalArgumentException, as an unknown number does in the other overload.
     */
    public static InvokeKind getOpcode(String name) {
        for (InvokeKind value : values()) {
            if (value.name().equalsIgnoreCase(name))
                return value;
        }
        throw new IllegalArgumentException(
                "Unknown opcode: " + name);
    }

    public int getType() {
        return type;
    }
}
