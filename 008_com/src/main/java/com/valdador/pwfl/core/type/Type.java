/*
 * Contract every value type meets: a name that is also its JSON form, its Java class, a default
 * value, instance checks and conversions.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.annotation.JsonValue;

public interface Type<T> {

    @JsonValue
    String name();

    Class<T> javaType();

    T defaultValue();

    boolean isInstance(Object value);

    boolean isInstance(Class<?> type);

    T read(Object value);

    T convert(String value);

    <I, O> O readAs(I value, Class<O> type);

}
