/*
 * Enum whose three cases each carry the number returned by getNumber, with a lookup from number
 * back to case.
 */
package app.util;

public enum BodyCase implements NumberedEnum {
    SOFT(2),
    CARD(3),
    DATABODY_NOT_SET(0),
    ;
    private final int value;

    BodyCase(int value) {
        this.value = value;
    }

    /**
     * Maps 2, 3 and 0 back to their constants; any other number, such as 1, yields null rather
     * than an exception.
     */
    public static BodyCase forNumber(int value) {
        switch (value) {
            case 2:
                return SOFT;
            case 3:
                return CARD;
            case 0:
                return DATABODY_NOT_SET;
            default:
                return null;
        }
    }

    @Deprecated
    public static BodyCase valueOf(int value) {
        return forNumber(value);
    }

    @Override
    public int getNumber() {
        return value;
    }
}
