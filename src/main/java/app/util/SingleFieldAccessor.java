/*
 * Looks up by reflection the getter on the message class and the getter and setter on the builder
 * class for one camel-case field name. It then calls them to read a built message, to read a
 * builder or to write a builder.
 */
package app.util;

import java.lang.reflect.Method;

/** Reads and writes one singular field through the generated get/set methods. */
public class SingleFieldAccessor {
    public final Class<?> type;
    public final Method getMethod;
    public final Method getMethodBuilder;
    public final Method setMethod;

    public SingleFieldAccessor(FieldInfo descriptor, String camelCaseName,
                               Class<? extends GeneratedMessage> messageClass,
                               Class<? extends GeneratedBuilder<?>> builderClass,
                               String containingOneofCamelCaseName) {
        getMethod = GeneratedMessage.getMethodOrDie(messageClass, "get" + camelCaseName, new Class<?>[0]);
        getMethodBuilder = GeneratedMessage.getMethodOrDie(builderClass, "get" + camelCaseName, new Class<?>[0]);
        // The setter is looked up with the getter's return type as its parameter, so for Foo a
        // getFoo returning String needs a setFoo(String) on the builder.
        type = getMethod.getReturnType();
        setMethod = GeneratedMessage.getMethodOrDie(builderClass, "set" + camelCaseName, new Class<?>[]{type});
    }

    public Object getValue(GeneratedBuilder<?> builder) {
        return GeneratedMessage.invokeOrDie(getMethodBuilder, builder, new Object[0]);
    }

    public Object getMessageValue(GeneratedMessage message) {
        return GeneratedMessage.invokeOrDie(getMethod, message, new Object[0]);
    }

    public void setValue(GeneratedBuilder<?> builder, Object value) {
        GeneratedMessage.invokeOrDie(setMethod, builder, new Object[]{value});
    }
}
