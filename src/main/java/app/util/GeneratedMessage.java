package app.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Base of generated messages (protobuf GeneratedMessageV3): unknown fields and reflection helpers. */
public abstract class GeneratedMessage implements ProtoMessage {
    /** When true, builders create their nested field builders up front. */
    public static boolean alwaysUseFieldBuilders = false;

    /** Fields the message type does not know, in wire format. */
    public final byte[] unknownFields;

    protected GeneratedMessage(byte[] unknownFields) {
        this.unknownFields = unknownFields;
    }

    public byte[] getUnknownFields() {
        return unknownFields;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    /** The public method, or a RuntimeException naming what is missing. */
    public static Method getMethodOrDie(Class<?> clazz, String name, Class<?>[] params) {
        try {
            return clazz.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Generated message class \"" + clazz.getName() + "\" missing method \"" + name + "\".", e);
        }
    }

    /** Calls method, rethrowing what it throws unchecked. */
    public static Object invokeOrDie(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }
}
