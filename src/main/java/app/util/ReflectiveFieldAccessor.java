package app.util;

import java.lang.reflect.Method;

/**
 * Enum field accessor. Open enums go through the int get/set...Value methods and map numbers via
 * enumLookup. Closed enums go through enum constants and their value descriptors.
 */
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
      // Static valueOf on the field's type, taking a value descriptor.
      valueOfMethod = GeneratedMessage._access$1100(
          type, "valueOf",
          new Class<?>[] {EnumValueInfo.class});
      getValueDescriptorMethod = GeneratedMessage._access$1100(
          type, "getValueDescriptor", new Class<?>[0]);
      // True for enums that are not closed. Otherwise the three int methods stay null and are
      // never called.
      intBacked = !descriptor.isClosedEnum();
      if (intBacked) {
        getIntValueMethod = GeneratedMessage._access$1100(
            messageClass, "get" + camelCaseName + "Value", new Class<?>[0]);
        getBuilderIntValueMethod = GeneratedMessage._access$1100(
            builderClass, "get" + camelCaseName + "Value", new Class<?>[0]);
        setIntValueMethod = GeneratedMessage._access$1100(
            builderClass, "set" + camelCaseName + "Value", new Class<?>[]{Integer.TYPE});
      }
    }

    @Override
    public Object getValue(GeneratedBuilder<?> builder) {
      if (intBacked) {
        int number = (Integer) GeneratedMessage._access$1200(getBuilderIntValueMethod, builder, new Object[0]);
        return enumLookup.findValueByNumber(number);
      } else {
        return GeneratedMessage._access$1200(
            getValueDescriptorMethod, super.getValue(builder), new Object[0]);
      }
    }

    @Override
    public Object getMessageValue(GeneratedMessage message) {
      if (intBacked) {
        int number = (Integer) GeneratedMessage._access$1200(getIntValueMethod, message, new Object[0]);
        return enumLookup.findValueByNumber(number);
      } else {
        return GeneratedMessage._access$1200(
            getValueDescriptorMethod, super.getMessageValue(message), new Object[0]);
      }
    }

    @Override
    public void setValue(GeneratedBuilder<?> builder, Object value) {
      if (intBacked) {
        // value must be an EnumValueInfo; only its number is written.
        GeneratedMessage._access$1200(setIntValueMethod, builder, new Object[]{((EnumValueInfo) value).getNumber()});
      } else {
        // valueOf is static, hence the null receiver; it turns the descriptor into the enum
        // constant stored by the base accessor.
        super.setValue(builder,
            GeneratedMessage._access$1200(valueOfMethod, null, new Object[]{value}));
      }
    }
}
