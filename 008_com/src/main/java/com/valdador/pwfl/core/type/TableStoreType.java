/*
 * Converts a TableStore to and from a JSON object with a "variableType" schema, which maps each
 * field name to a lowercased BasicTypes name, and a "data" array with one object per record.
 * Writing turns every field value into a node through the type that Types picks for that value.
 * Reading builds the schema first, then turns each record field back through the BasicTypes entry
 * named for that field. String conversion, both for readAs and for convert, is handed to the JSON
 * string helpers of the base class.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.valdador.pwfl.core.data.Record;
import com.valdador.pwfl.core.data.TableStore;
import com.valdador.pwfl.core.type.support.JsonSerializable;
import com.valdador.pwfl.core.type.support.JsonTypeBase;
import com.valdador.pwfl.util.Maps;
import com.valdador.pwfl.util.Streams;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TableStoreType extends JsonTypeBase<TableStore> {

    /**
     * Shared instance that Types registers as TABLE_STORE; the constructor stays public, so other
     * instances can still be made.
     */
    final static TableStoreType INSTANCE = new TableStoreType();

    public TableStoreType() {
        super(TableStore.class, TableStore.empty());

        // Registers String as a conversion target, so readAs between TableStore and String goes
        // through the JSON text form.
        converter(String.class, new Convert<String, TableStore>() {
            @Override
            public String fromBase(TableStore value) {
                return convertToJsonString(value);
            }

            @Override
            public TableStore toBase(String value) {
                return convertFromJsonString(value);
            }
        });
    }

    @Override
    public String name() {
        return "tablestore";
    }

    @Override
    public String translationKey() {
        return "TableStore";
    }

    @Override
    public TableStore convert(String value) {
        return convertFromJsonString(value);
    }

    @Override
    protected JsonNode serializeNonNullValue(TableStore tableStore) {
        ArrayNode data = JsonNodeFactory.instance.arrayNode();
        tableStore.getData().forEach(record -> {
            ObjectNode node = JsonNodeFactory.instance.objectNode();
            record.getFields().forEach((field, value) -> node.set(field, serialize(value)));
            data.add(node);
        });
        ObjectNode schema = JsonNodeFactory.instance.objectNode();
        // Type names are written in lower case and upper-cased again before BasicTypes.valueOf on
        // reading, so a type named INTEGER round-trips as "integer".
        tableStore.getVariableType().forEach((field, type) -> schema.put(field, type.name().toLowerCase()));

        ObjectNode result = JsonNodeFactory.instance.objectNode();
        result.set("variableType", schema);
        result.set("data", data);

        return result;
    }

    @Override
    protected TableStore deserializeNonEmptyNode(JsonNode json) {
        // The schema must be built before the records, since each record field looks up its type
        // here; an unknown type name makes BasicTypes.valueOf throw IllegalArgumentException.
        Map<String, BasicTypes> schema = Streams.asStream(json.get("variableType").fields())
                .map(Maps.entryV(typeNode -> BasicTypes.valueOf(typeNode.asText().toUpperCase())))
                .collect(Maps.toMap());
        List<Record> data = Streams.asStream(json.get("data").iterator())
                .map(recordNode -> {
                    Record.RecordBuilder record = Record.builder();
                    recordNode.fields()
                            .forEachRemaining(Maps.consumeEntries((fieldName, valueNode) ->
                                    record.field(fieldName, deserialize(valueNode, schema.get(fieldName)))));
                    return record.build();
                }).collect(Collectors.toList());

        return new TableStore(schema, data);
    }

    private <T> JsonNode serialize(T value) {
        if (value == null) {
            return NullNode.getInstance();
        }
        // Types.typeOf returns the first registered type that accepts the value and throws when
        // none does; types without JSON support fall back to their String form.
        Type<?> type = Types.typeOf(value);
        if (type instanceof JsonSerializable) {
            return ((JsonSerializable) type).serializeJson(value);
        }
        return TextNode.valueOf(type.readAs(value, String.class));
    }

    private Object deserialize(JsonNode valueNode, BasicTypes basicType) {
        Type<?> type = basicType.getType();
        if (type instanceof JsonSerializable) {
            return ((JsonSerializable) type).deserializeJson(valueNode);
        }
        // Jackson's textValue is null for any non-text node, including the NullNode written for
        // null values, so convert then receives null.
        return type.convert(valueNode.textValue());
    }

}
