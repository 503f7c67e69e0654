/*
 * Converts tool-call data between JSON text and map form. parseArguments turns a tool call's
 * argument string into a map, and buildFunctionCallOutput builds a function_call_output message
 * whose output field holds status and data as a JSON string. Neither method throws on bad input:
 * they fall back to an empty map or a hand-built string.
 */
package com.valdador.pwfl.impl.assistant;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolCallMessageFactory {

    private static final Logger log = LoggerFactory.getLogger(ToolCallMessageFactory.class);

    private final ObjectMapper objectMapper;

    public ToolCallMessageFactory(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public Map<String, Object> parseArguments(String arguments) {
        // A missing argument string gives the same new empty map as a malformed one, so callers
        // cannot tell the two apart.
        if (arguments == null || arguments.isBlank()) {
            return new HashMap<>();
        }
        try {
            // A JSON array or scalar cannot bind to a Map, so it lands in the catch and yields an
            // empty map.
            return objectMapper.readValue(arguments, new TypeReference<Map<String, Object>>() {});
        } catch (Exception e) {
            log.warn("Failed to parse tool arguments: {}", arguments, e);
            return new HashMap<>();
        }
    }

    /**
     * Builds a function call output message in Map (JSON) form, with the status and data
     * serialized as a JSON string in the "output" field.
     */
    public Map<String, Object> buildFunctionCallOutput(String callId, String status, String data) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("status", status);
        // A null data value becomes "", so the payload always carries a data string.
        payload.put("data", data != null ? data : "");
        Map<String, Object> output = new HashMap<>();
        output.put("type", "function_call_output");
        output.put("call_id", callId);
        try {
            // For example, status "ok" with data "done" becomes a string like
            // {"status":"ok","data":"done"}. Key order follows the HashMap and is not fixed.
            output.put("output", objectMapper.writeValueAsString(payload));
        } catch (Exception e) {
            log.warn("Failed to parse function call payload: {}", payload, e);
            // This fallback keeps the status but drops the data, and puts the status text into the
            // JSON as-is.
            output.put("output", "{\"status\":\"" + status + "\",\"data\":\"\"}");
        }
        return output;
    }

}
