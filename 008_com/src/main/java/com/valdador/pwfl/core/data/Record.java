/*
 * Represents a row as an ordered map from field name to value, in which every non-null value must
 * have a basic type as judged by Types.typeOf. All constructors and static factories route their
 * entries through put, so the check applies to each of them, and a LinkedHashMap keeps insertion
 * order. put adds or replaces a field, while set only replaces an existing one. get tells a
 * missing field apart from a null value by throwing for the missing field.
 */
package com.valdador.pwfl.core.data;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.valdador.pwfl.core.type.BasicTypes;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.TypedValue;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.util.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;

@Value
@Builder
public
class Record {

    /**
     * {@link BasicTypes} typed record.
     */
    @Singular("field")
    private final Map<String, Object> fields;

    public Record() {
        this(Collections.emptyMap());
    }

    /**
     * Copies the given map entry by entry through put, so a non-basic value anywhere makes the
     * constructor fail with IllegalArgumentException.
     */
    public Record(@NonNull Map<String, ?> fields) {
        this.fields = new LinkedHashMap<>();
        fields.forEach(this::put);
    }

    /**
     * Null values skip the type check and are stored as null; returns this so calls can be
     * chained.
     */
    public Record put(@NonNull String field, Object value) {
        if (value != null) {
            Type<?> type = Types.typeOf(value);
            Preconditions.checkArgument(BasicTypes.isBasic(type), "Only BasicTypes values are allowed in record but got %s", type);
        }
        fields.put(field, value);
        return this;
    }

    /**
     * Returns a detached HashMap copy: edits to it do not reach the record, and its iteration
     * order need not match insertion order.
     */
    public Map<String, Object> getFields() {
        return new HashMap<>(fields);
    }

    public void set(@NonNull String field, Object value) {
        Preconditions.checkArgument(hasField(field), "No such field %s", field);
        put(field, value);
    }

    public Set<String> getFieldNames() {
        return ImmutableSet.copyOf(fields.keySet());
    }

    public boolean hasField(@NonNull String field) {
        return fields.containsKey(field);
    }

    /**
     * The cast is unchecked and T is chosen by the caller, so a mismatch shows up as
     * ClassCastException where the result is used, not here. A field that is present with value
     * null returns null, while an absent field throws.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull String field) {
        Preconditions.checkArgument(fields.containsKey(field), "No field in record: %s", field);
        return (T) fields.get(field);
    }

    public static Record empty() {
        return new Record(Collections.emptyMap());
    }

    @SafeVarargs
    public static Record of(Map.Entry<String, Object>... fields) {
        // Entries are collected into a map and then passed through the constructor, so each value
        // is checked by put.
        return new Record(Arrays.stream(fields).collect(Maps.toNullableMap()));
    }

    public static Record of(String field1, Object value1) {
        return of(Maps.entry(field1, value1));
    }

    public static Record of(String field1, Object value1, String field2, Object value2) {
        return of(Maps.entry(field1, value1), Maps.entry(field2, value2));
    }

    public static Record of(String field1, Object value1, String field2, Object value2, String field3, Object value3) {
        return of(Maps.entry(field1, value1), Maps.entry(field2, value2), Maps.entry(field3, value3));
    }

    public static Record of(String field1, Object value1, String field2, Object value2, String field3, Object value3, String field4, Object value4) {
        return of(Maps.entry(field1, value1), Maps.entry(field2, value2), Maps.entry(field3, value3), Maps.entry(field4, value4));
    }

    public static Record of(String field1, Object value1, String field2, Object value2, String field3, Object value3, String field4, Object value4, String field5, Object value5) {
        return of(Maps.entry(field1, value1), Maps.entry(field2, value2), Maps.entry(field3, value3), Maps.entry(field4, value4), Maps.entry(field5, value5));
    }

    public static Record of(String field1, Object value1, String field2, Object value2, String field3, Object value3, String field4, Object value4, String field5, Object value5, String field6, Object value6) {
        return of(Maps.entry(field1, value1), Maps.entry(field2, value2), Maps.entry(field3, value3), Maps.entry(field4, value4), Maps.entry(field5, value5), Maps.entry(field6, value6));
    }

    public static class RecordBuilder {
        /**
         * Wraps the value in a TypedValue carrying the type that Types.typeOf reports before
         * adding it to the builder's fields.
         */
        public RecordBuilder put(@NonNull String fieldName, Object value) {
            return field(fieldName, new TypedValue<>(value, Types.typeOf(value)));
        }

    }

}
