/*
 * Shared table of type entries, each pairing a KeyFunction with a ValueFunction chosen by an
 * integer case number. All of them are built once in the static initializer at class load. Most
 * are TypeEntry instances with a trailing 0. dateType, uriType and colorType are PairedTypeEntry
 * instances, and dateType alone uses the singleton constant key and value functions instead of
 * numbered ones. save is a separate helper that runs a Compose Saver and never returns null.
 */
package unnamed;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;

public abstract class TypeTable {

    public static final TypeEntry boolType;

    public static final TypeEntry intType;

    public static final TypeEntry longType;

    public static final TypeEntry floatType;

    public static final TypeEntry stringType;

    public static final TypeEntry doubleType;

    public static final TypeEntry bytesType;

    public static final TypeEntry listType;

    public static final TypeEntry mapType;

    public static final TypeEntry shortType;

    public static final TypeEntry charType;

    public static final TypeEntry objectType;

    public static final TypeEntry enumType;

    public static final TypeEntry setType;

    public static final TypeEntry arrayType;

    public static final PairedTypeEntry dateType;

    public static final PairedTypeEntry uriType;

    public static final PairedTypeEntry colorType;

    public static final TypeEntry timeType;

    public static final TypeEntry sizeType;

    public static final TypeEntry rectType;

    static {
        // Every public field is final and assigned exactly once here. The key and value case
        // numbers are independent of each other: for example, boolType pairs key case 7 with value
        // case 16, and mapType pairs key case 21 with value case 3.
        KeyFunction firstKey = new KeyFunction(0);
        ValueFunction firstValue = new ValueFunction(4);
        new TypeEntry(firstKey, firstValue, 0);
        KeyFunction boolKey = new KeyFunction(7);
        ValueFunction boolValue = new ValueFunction(16);
        boolType = new TypeEntry(boolKey, boolValue, 0);
        KeyFunction intKey = new KeyFunction(15);
        ValueFunction intValue = new ValueFunction(19);
        intType = new TypeEntry(intKey, intValue, 0);
        KeyFunction longKey = new KeyFunction(17);
        ValueFunction longValue = new ValueFunction(20);
        longType = new TypeEntry(longKey, longValue, 0);
        KeyFunction floatKey = new KeyFunction(18);
        ValueFunction floatValue = new ValueFunction(21);
        floatType = new TypeEntry(floatKey, floatValue, 0);
        KeyFunction stringKey = new KeyFunction(5);
        ValueFunction stringValue = new ValueFunction(13);
        stringType = new TypeEntry(stringKey, stringValue, 0);
        KeyFunction doubleKey = new KeyFunction(16);
        ValueFunction doubleValue = new ValueFunction(22);
        doubleType = new TypeEntry(doubleKey, doubleValue, 0);
        KeyFunction bytesKey = new KeyFunction(19);
        ValueFunction bytesValue = new ValueFunction(23);
        bytesType = new TypeEntry(bytesKey, bytesValue, 0);
        KeyFunction listKey = new KeyFunction(20);
        ValueFunction listValue = new ValueFunction(24);
        listType = new TypeEntry(listKey, listValue, 0);
        KeyFunction mapKey = new KeyFunction(21);
        ValueFunction mapValue = new ValueFunction(3);
        mapType = new TypeEntry(mapKey, mapValue, 0);
        KeyFunction shortKey = new KeyFunction(1);
        ValueFunction shortValue = new ValueFunction(5);
        shortType = new TypeEntry(shortKey, shortValue, 0);
        KeyFunction charKey = new KeyFunction(2);
        ValueFunction charValue = new ValueFunction(6);
        charType = new TypeEntry(charKey, charValue, 0);
        KeyFunction objectKey = new KeyFunction(3);
        ValueFunction objectValue = new ValueFunction(7);
        objectType = new TypeEntry(objectKey, objectValue, 0);
        KeyFunction enumKey = new KeyFunction(4);
        ValueFunction enumValue = new ValueFunction(8);
        enumType = new TypeEntry(enumKey, enumValue, 0);
        KeyFunction setKey = new KeyFunction(6);
        ValueFunction setValue = new ValueFunction(9);
        setType = new TypeEntry(setKey, setValue, 0);
        KeyFunction spareKey = new KeyFunction(8);
        ValueFunction spareValue = new ValueFunction(10);
        new TypeEntry(spareKey, spareValue, 0);
        KeyFunction arrayKey = new KeyFunction(9);
        ValueFunction arrayValue = new ValueFunction(11);
        arrayType = new TypeEntry(arrayKey, arrayValue, 0);
        // Unlike the other entries, dateType takes shared singleton functions, so it carries no
        // case numbers.
        ConstantKeyFunction dateKey = ConstantKeyFunction.INSTANCE;
        dateType = new PairedTypeEntry(dateKey, ConstantValueFunction.INSTANCE);
        KeyFunction uriKey = new KeyFunction(10);
        ValueFunction uriValue = new ValueFunction(12);
        uriType = new PairedTypeEntry(uriKey, uriValue);
        KeyFunction colorKey = new KeyFunction(11);
        ValueFunction colorValue = new ValueFunction(14);
        colorType = new PairedTypeEntry(colorKey, colorValue);
        KeyFunction timeKey = new KeyFunction(12);
        ValueFunction timeValue = new ValueFunction(15);
        timeType = new TypeEntry(timeKey, timeValue, 0);
        KeyFunction sizeKey = new KeyFunction(13);
        ValueFunction sizeValue = new ValueFunction(17);
        sizeType = new TypeEntry(sizeKey, sizeValue, 0);
        KeyFunction rectKey = new KeyFunction(14);
        ValueFunction rectValue = new ValueFunction(18);
        rectType = new TypeEntry(rectKey, rectValue, 0);
    }

    /**
     * Runs saver.save on a non-null object and returns its result. If the object is null, the
     * saver is not called. If the object is null or the saver returns null, Boolean.FALSE is
     * returned instead, so callers always receive a non-null value. For example, save(null, saver,
     * scope) yields Boolean.FALSE without touching the saver.
     */
    public static final Object save(Object object, Saver saver, SaverScope scope) {
        if (object != null) {
            object = saver.save(scope, object);
            // A saver that declines to save by returning null falls through to the same
            // Boolean.FALSE result as a null input.
            if (object != null) {
                return object;
            }
        }
        return Boolean.FALSE;
    }
}
