/*
 * Builds type descriptions as fresh HashMaps keyed by "type", so callers may change the result
 * without affecting later calls.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool.definition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TypesFactory {

    public Map<String, Object> produceStringType() {
        Map<String, Object> type = new HashMap<>();

        type.put("type", "string");

        return type;
    }

    public Map<String, Object> produceEnumType(List<String> items) {
        Map<String, Object> type = new HashMap<>();

        type.put("type", "enum");
        // Values are stored as an Object array rather than a List, so ["a","b"] yields {type=enum,
        // values=[a, b]}; a null list throws NullPointerException.
        type.put("values", items.toArray());

        return type;
    }
}
