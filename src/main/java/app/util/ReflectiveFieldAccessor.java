/*
 * Reflective accessor for enum fields that exchanges EnumValueInfo descriptors with generated
 * messages and builders. The constructor looks up every method it needs once. For enums that are
 * not closed, reads and writes use the int getXValue and setXValue methods and map numbers through
 * the enum type's lookup. For closed enums they use the superclass accessors and convert with the
 * enum class's valueOf and getValueDescriptor.
 */
package app.util;

import java.lang.reflect.Method;

public final class ReflectiveFieldAccessor extends SingleFieldAccessor {

    public final Method getValueDescriptorMethod;
    public Method getBuilderIntValueMethod;
    public Method getIntValueMethod;
    public Method setIntValueMethod;
    public final EnumTypeDescriptor enumLookup;
    public final Method valueOfMethod;
    public final boolean intBacked;

    public ReflectiveFieldAccessor(
        FieldInfo descriptor,
        String camelCaseName,
        Class<? extends GeneratedMessage> messageClass,
        Class<? extends GeneratedBuilder<?>> builderClass,
        String containingOneofCamelCaseName) {
      super(descriptor, camelCaseName, messageClass, builderClass,
            containingOneofCamelCaseName);
      enumLookup = descriptor.getEnumType();
      valueOfMethod = GeneratedMessage.getMethodOrDie(
          type, "valueOf",
          new Class<?>[] {EnumValueInfo.class});
      getValueDescriptorMethod = GeneratedMessage.getMethodOrDie(
          type, "getValueDescriptor", new Class<?>[0]);
      // Only non-closed enums need the three int methods; for closed ones those fields stay null
      // and the int-backed branches are skipped.
      intBacked = !descriptor.isClosedEnum();
      if (intBacked) {
        getIntValueMethod = GeneratedMessage.getMethodOrDie(
            messageClass, "get" + camelCaseName + "Value", new Class<?>[0]);
        getBuilderIntValueMethod = GeneratedMessage.getMethodOrDie(
            builderClass, "get" + camelCaseName + "Value", new Class<?>[0]);
        setIntValueMethod = GeneratedMessage.getMethodOrDie(
            builderClass, "set" + camelCaseName + "Value", new Class<?>[]{Integer.TYPE});
      }
    }

    @Override
    public Object getValue(GeneratedBuilder<?> builder) {
      if (intBacked) {
        // The builder's stored number is looked up in enumLookup instead of going through a Java
        // enum constant.
        int number = (Integer) GeneratedMessage.invokeOrDie(getBuilderIntValueMethod, builder, new Object[0]);
        return enumLookup.findValueByNumber(number);
      } else {
        return GeneratedMessage.invokeOrDie(
            getValueDescriptorMethod, super.getValue(builder), new Object[0]);
      }
    }

    @Override
    public Object getMessageValue(GeneratedMessage message) {
      if (intBacked) {
        int number = (Integer) GeneratedMessage.invokeOrDie(getIntValueMethod, message, new Object[0]);
        return enumLookup.findValueByNumber(number);
      } else {
        return GeneratedMessage.invokeOrDie(
            getValueDescriptorMethod, super.getMessageValue(message), new Object[0]);
      }
    }

    @Override
    public void setValue(GeneratedBuilder<?> builder, Object value) {
      if (intBacked) {
        // value must be an EnumValueInfo; only its number is written.
        GeneratedMessage.invokeOrDie(setIntValueMethod, builder, new Object[]{((EnumValueInfo) value).getNumber()});
      } else {
        // valueOf is invoked with a null receiver, as a static method, turning the descriptor into
        // the enum constant that the superclass setter takes.
        super.setValue(builder,
            GeneratedMessage.invokeOrDie(valueOfMethod, null, new Object[]{value}));
      }
    }
}
