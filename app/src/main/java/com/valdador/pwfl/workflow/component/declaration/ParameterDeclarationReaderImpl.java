/*
 * Converts a name-to-declaration map to JSON bytes and back. Writing goes writeParameters,
 * writeParameter, writeValue, and writeValue calls back into writeParameter for a function's own
 * parameters; reading mirrors this with readParameters, readParameter and readValue. One mapper
 * serves every call. Jackson's IO errors are rethrown unchecked.
 */
package com.valdador.pwfl.workflow.component.declaration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Keeps declared parameters as JSON: {"name": {"array": false, "value": {"type": "variable",
 * "value": "x"}}, ...}. An array parameter holds a list of values; a function value holds its id
 * and its own parameters. Types are written by their names.
 */
@Component
public class ParameterDeclarationReaderImpl implements ParameterDeclarationReader {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public Map<String, ParameterDeclaration> deserialize(byte[] bytes) {
        try {
            // Each field of the top-level object becomes one entry, kept in the JSON's order.
            return readParameters(mapper.readTree(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException("Declared parameters are not JSON", e);
        }
    }

    @Override
    public byte[] serializeAsBytes(Map<String, ParameterDeclaration> parameters) {
        try {
            return mapper.writeValueAsBytes(writeParameters(parameters));
        } catch (IOException e) {
            throw new UncheckedIOException("Declared parameters cannot be written as JSON", e);
        }
    }

    private ObjectNode writeParameters(Map<String, ParameterDeclaration> parameters) {
        ObjectNode node = mapper.createObjectNode();
        // Field order in the JSON follows the map's iteration order.
        parameters.forEach((name, parameter) -> node.set(name, writeParameter(parameter)));
        return node;
    }

    @SuppressWarnings("unchecked")
    private ObjectNode writeParameter(ParameterDeclaration parameter) {
        ObjectNode node = mapper.createObjectNode();
        node.put("array", parameter.isArray());
        if (parameter.isArray()) {
            ArrayNode values = node.putArray("value");
            // An array parameter's value must be a list of ParameterValue; any other value fails
            // the cast.
            for (ParameterValue value : (List<ParameterValue>) parameter.getValue()) {
                values.add(writeValue(value));
            }
        } else if (parameter.getValue() != null) {
            node.set("value", writeValue((ParameterValue) parameter.getValue()));
        }
        return node;
    }

    private ObjectNode writeValue(ParameterValue value) {
        ObjectNode node = mapper.createObjectNode();
        // The type is written by name and found again through Types.get when read.
        node.put("type", value.getType().name());
        if (value.getValue() instanceof FunctionDeclaration) {
            FunctionDeclaration function = (FunctionDeclaration) value.getValue();
            ObjectNode functionNode = node.putObject("value");
            functionNode.put("id", function.getId());
            ArrayNode functionParameters = functionNode.putArray("parameters");
            // Null function parameters are written as an empty array, so they read back as an
            // empty list, not null.
            if (function.getParameters() != null) {
                function.getParameters().forEach(parameter -> functionParameters.add(writeParameter(parameter)));
            }
        } else {
            // Other values go through Jackson's tree and are read back with convertValue to
            // Object, so they return as plain JSON types: a long 5 comes back as an Integer, a
            // bean as a map.
            node.set("value", mapper.valueToTree(value.getValue()));
        }
        return node;
    }

    private Map<String, ParameterDeclaration> readParameters(JsonNode node) {
        Map<String, ParameterDeclaration> parameters = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
            Map.Entry<String, JsonNode> field = fields.next();
            parameters.put(field.getKey(), readParameter(field.getValue()));
        }
        return parameters;
    }

    private ParameterDeclaration readParameter(JsonNode node) {
        // A missing "array" field reads as false.
        boolean array = node.path("array").asBoolean();
        JsonNode value = node.get("value");
        if (array) {
            List<ParameterValue> values = new ArrayList<>();
            value.forEach(element -> values.add(readValue(element)));
            return new ParameterDeclaration(true, values);
        }
        return new ParameterDeclaration(false, value == null || value.isNull() ? null : readValue(value));
    }

    private ParameterValue readValue(JsonNode node) {
        Type<?> type = Types.get(node.get("type").asText());
        JsonNode value = node.get("value");
        if (type == Types.FUNCTION) {
            FunctionDeclaration function = new FunctionDeclaration();
            // A missing id reads as null; function parameters are a list with no names.
            function.setId(value.path("id").asText(null));
            List<ParameterDeclaration> parameters = new ArrayList<>();
            value.path("parameters").forEach(parameter -> parameters.add(readParameter(parameter)));
            function.setParameters(parameters);
            return new ParameterValue(type, function);
        }
        return new ParameterValue(type, value == null || value.isNull() ? null : mapper.convertValue(value, Object.class));
    }
}
