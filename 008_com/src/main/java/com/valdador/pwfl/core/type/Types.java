/*
 * Holds the fixed set of built-in types, ten single-value types and nine arrays over them, and
 * finds them by name, by instance or by class. Lookups by instance or class scan the types array
 * in written order and return the first type that accepts the input, so when two types accept the
 * same value the earlier one wins. Name lookups use a map filled once from that array when the
 * class loads.
 */
package com.valdador.pwfl.core.type;

import com.google.common.collect.Maps;
import com.valdador.pwfl.core.function.FunctionCall;
import com.valdador.pwfl.customfile.ComponentFile;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.springframework.util.Assert;

public final class Types {

    //	single values
    public static final StringType STRING = StringType.INSTANCE;
    public static final BooleanType BOOLEAN = BooleanType.INSTANCE;
    public static final IntegerType INTEGER = IntegerType.INSTANCE;
    public static final FloatType FLOAT = FloatType.INSTANCE;
    public static final DateType DATE = DateType.INSTANCE;
    public static final DateTimeType DATETIME = DateTimeType.INSTANCE;

    public static final VariableType VARIABLE = VariableType.INSTANCE;
    public static final FunctionType FUNCTION = FunctionType.INSTANCE;
    public static final TableStoreType TABLE_STORE = TableStoreType.INSTANCE;
    public static final FileType FILE = FileType.INSTANCE;

    //	arrays
    public static final ArrayType<String> STRING_ARRAY = ArrayType.of(StringType.INSTANCE);
    public static final ArrayType<Boolean> BOOLEAN_ARRAY = ArrayType.of(BooleanType.INSTANCE);
    public static final ArrayType<Long> INTEGER_ARRAY = ArrayType.of(IntegerType.INSTANCE);
    public static final ArrayType<Double> FLOAT_ARRAY = ArrayType.of(FloatType.INSTANCE);
    public static final ArrayType<LocalDate> DATE_ARRAY = ArrayType.of(DateType.INSTANCE);
    public static final ArrayType<LocalDateTime> DATETIME_ARRAY = ArrayType.of(DateTimeType.INSTANCE);
    public static final ArrayType<Variable> VARIABLE_ARRAY = ArrayType.of(VariableType.INSTANCE);
    public static final ArrayType<FunctionCall> FUNCTION_ARRAY = ArrayType.of(FunctionType.INSTANCE);
    public static final ArrayType<ComponentFile> FILE_ARRAY = ArrayType.of(FileType.INSTANCE);

    /**
     * Order matters here, because typeOf returns the first match in this sequence. The constants
     * above are declared earlier, so they are set before this array is built.
     */
    private static final Type<?>[] types = {
            //	single
            STRING, BOOLEAN, INTEGER, FLOAT, DATE, DATETIME, FUNCTION, VARIABLE, TABLE_STORE, FILE,
            //	array
            STRING_ARRAY, BOOLEAN_ARRAY, INTEGER_ARRAY, FLOAT_ARRAY, DATE_ARRAY, DATETIME_ARRAY, FUNCTION_ARRAY, VARIABLE_ARRAY, FILE_ARRAY
    };

    private static final Map<String, Type<?>> typesMap = Maps.newHashMap();

    static {
        for (Type<?> type : types) {
            // Keys are the names exactly as each type returns them; a later type with an equal
            // name replaces an earlier one.
            typesMap.put(type.name(), type);
        }
    }

    public static Type<?> get(String name) {
        // Only the argument is lower-cased, so matching ignores case only for types whose names
        // are lowercase, such as "tablestore".
        Type<?> type = typesMap.get(name.toLowerCase());
        if (type != null) {
            return type;
        }
        throw new IllegalArgumentException("There is not type with name: " + name);
    }

    public static <T> Type<T> typeOf(T instance) {
        // Spring's Assert.notNull throws IllegalArgumentException, so null and any value that no
        // registered type accepts both end in IllegalArgumentException.
        Assert.notNull(instance, "Instance must not be null");
        for (Type<?> type : types) {
            if (type.isInstance(instance)) {
                return (Type<T>) type;
            }
        }
        throw new IllegalArgumentException("There is not type representing given instance: " + instance);
    }

    public static Type<?> typeOf(Class<?> clazz) {
        Assert.notNull(clazz, "Class must not be null");
        for (Type<?> type : types) {
            if (type.isInstance(clazz)) {
                return type;
            }
        }
        throw new IllegalArgumentException("There is not type representing given class: " + clazz);
    }

    public static ArrayType<?> arrayOf(Type<?> type) {
        // A new ArrayType is built only to learn its name, and the registered instance with that
        // name is returned, so only the nine listed arrays can come back.
        Type<?> arrayType = ArrayType.of(type);
        Type<?> cachedInstance = typesMap.get(arrayType.name());
        if (cachedInstance != null) {
            return (ArrayType<?>) cachedInstance;
        }
        throw new IllegalArgumentException("Cannot create array of: " + type);
    }

    public static boolean isArray(Type<?> type) {
        return type instanceof ArrayType;
    }

}
