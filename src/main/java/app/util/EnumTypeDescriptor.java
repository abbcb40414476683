package app.util;

import java.util.HashMap;
import java.util.Map;

/** Describes an enum type: one value per number, made on first lookup so unknown numbers are kept. */
public final class EnumTypeDescriptor {
    private final Map<Integer, EnumValueInfo> values = new HashMap<>();

    public synchronized EnumValueInfo findValueByNumber(int number) {
        EnumValueInfo value = values.get(number);
        if (value == null) {
            value = new EnumValueInfo(number);
            values.put(number, value);
        }
        return value;
    }
}
