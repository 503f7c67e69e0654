/*
 * Converts values of type T to and from Jackson JSON tree nodes.
 */
package com.valdador.pwfl.core.type.support;

import com.fasterxml.jackson.databind.JsonNode;

public interface JsonSerializable<T> {

    JsonNode serializeJson(T value);

    T deserializeJson(JsonNode json);
}
