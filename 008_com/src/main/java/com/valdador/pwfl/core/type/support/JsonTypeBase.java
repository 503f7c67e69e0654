/*
 * Base for types whose text form is JSON: convert parses the string into a tree with one shared
 * ObjectMapper and passes it to deserializeJson, which turns empty nodes into emptyValue and hands
 * the rest to the subclass's deserializeNonEmptyNode. Writing mirrors this: empty values become
 * emptyNode and the others go to serializeNonNullValue. Subclasses write only the two abstract
 * conversions and may override the four empty hooks.
 */
package com.valdador.pwfl.core.type.support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.valdador.pwfl.core.type.TypeBase;

import java.io.IOException;

public abstract class JsonTypeBase<T> extends TypeBase<T> implements JsonSerializable<T> {

    /**
     * Shared by every instance and only used for readTree.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JsonTypeBase(Class<T> javaType) {
        this(javaType, null);
    }

    public JsonTypeBase(Class<T> javaType, T defaultValue) {
        super(javaType, defaultValue);
    }

    /**
     * Message key of the type's display name; types without their own key use their name.
     */
    public String translationKey() {
        return name();
    }

    /**
     * Text is read as the JSON form that convertToJsonString writes.
     */
    @Override
    public T convert(String value) {
        return convertFromJsonString(value);
    }

    protected String convertToJsonString(T value) {
        return serializeJson(value).toString();
    }

    protected T convertFromJsonString(String value) {
        try {
            // A null string skips parsing and arrives as a null node, which isNodeEmpty counts as
            // empty, so the result is emptyValue.
            return deserializeJson(value == null ? null : MAPPER.readTree(value));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a JSON value of type " + name() + ": " + value, e);
        }
    }

    @Override
    public JsonNode serializeJson(T value) {
        if (isValueEmpty(value)) {
            return emptyNode();
        } else {
            return serializeNonNullValue(value);
        }
    }

    @Override
    public T deserializeJson(JsonNode json) {
        if (isNodeEmpty(json)) {
            return emptyValue();
        } else {
            return deserializeNonEmptyNode(json);
        }
    }

    protected abstract JsonNode serializeNonNullValue(T value);

    protected abstract T deserializeNonEmptyNode(JsonNode json);

    protected T emptyValue() {
        return null;
    }

    protected JsonNode emptyNode() {
        return NullNode.instance;
    }

    protected boolean isValueEmpty(T value) {
        return value == null;
    }

    protected boolean isNodeEmpty(JsonNode json) {
        // A JSON string "" also counts as empty, so it deserializes like null and never reaches
        // the subclass.
        return json == null || json.isNull() || json.isMissingNode()
                || json.isTextual() && json.asText().isEmpty();
    }
}
