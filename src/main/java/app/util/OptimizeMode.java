/*
 * Maps the optimize_for wire numbers 1 to 3 to constants and back; forNumber scans values() one by
 * one, so a number such as 0 or 4 gives null.
 */
package app.util;

/** FileOptions.optimize_for. */
public enum OptimizeMode implements NumberedEnum {
    SPEED(1),
    CODE_SIZE(2),
    LITE_RUNTIME(3);

    private final int value;

    OptimizeMode(int value) {
        this.value = value;
    }

    /** Null for a number this version does not know. */
    public static OptimizeMode forNumber(int value) {
        for (OptimizeMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public int getNumber() {
        return value;
    }
}
