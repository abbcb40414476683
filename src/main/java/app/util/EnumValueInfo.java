/*
 * Wraps one enum number, fixed at construction and read back by getNumber.
 */
package app.util;

/** Describes one enum value. */
public final class EnumValueInfo {
    private final int number;

    public EnumValueInfo(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
