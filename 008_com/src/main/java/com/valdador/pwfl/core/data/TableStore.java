/*
 * Holds tabular data as a schema that maps field names to basic types, plus a list of records
 * normalised to that schema. Every record enters through add, which rejects fields outside the
 * schema and rebuilds the record with one entry per schema field. Absent fields get the type's
 * default and present ones are converted with the type's read. A store can also be built from a
 * table definition whose columns refer to array-typed variables, taking row i from element i of
 * each array. It round-trips through JSON via Types.TABLE_STORE.
 */
package com.valdador.pwfl.core.data;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.BasicTypes;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.xpdl.table.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

@Value
@Builder(toBuilder = true)
public class TableStore {

    /**
     * Schema from field name to basic type, copied into an immutable map by the main constructor.
     */
    @Singular("fieldType")
    private final Map<String, BasicTypes> variableType;
    @Singular("record")
    private final List<Record> data;

    public TableStore(@NonNull Map<String, BasicTypes> variableType, @NonNull List<Record> data) {
        this.variableType = ImmutableMap.copyOf(variableType);
        this.data = new ArrayList<>();
        data.forEach(this::add);
    }

    /**
     * Each column's variable is looked up by its variable id. Its type must be an ArrayType whose
     * element type becomes the column's basic type, and its value must be an Object array holding
     * one element per row.
     */
    public TableStore(Table table, Map<String, Variable> activityContextMapVariables) {
        List<Variable> variableList = table.getColumns().stream()
                .map(column -> activityContextMapVariables.get(column.getVarId()))
                .collect(Collectors.toList());
        this.variableType = variableList.stream()
                .collect(Collectors.toMap(Variable::getId, variable -> BasicTypes.wrap(((ArrayType) variable.getType()).getElementType())));
        // The row count comes from the first column only, so the other columns are expected to be
        // at least that long.
        int amountOfRows = getAmountOfRowsInTable(variableList);
        this.data = new ArrayList<>();
        for (int i = 0; i < amountOfRows; i++) {
            Record recordToAdd = new Record();
            for (Variable variable : variableList) {
                recordToAdd.put(variable.getId(), Arrays.asList((Object[]) variable.getValue()).get(i));
            }
            this.add(recordToAdd);
        }
    }

    public TableStore add(Record record) {
        // Fields the record has but the schema lacks; for example, schema {a, b} and record {a, c}
        // give extra {c}.
        Sets.SetView<String> extraFields = Sets.difference(record.getFieldNames(), variableType.keySet());
        if (!extraFields.isEmpty()) {
            throw new IllegalArgumentException("Extra fields found in record not found in schema: " + "known=" + variableType.keySet() + " extra=" + extraFields);
        }
        Record toAdd = new Record();
        variableType.forEach((field, typeFromSchema) -> {
            if (!record.hasField(field)) {
                // A field the record lacks gets the schema type's default value, so every stored
                // record carries all schema fields.
                toAdd.put(field, typeFromSchema.getType().defaultValue());
            } else {
                toAdd.put(field, typeFromSchema.getType().read(record.get(field)));
            }
        });
        this.data.add(toAdd);
        return this;
    }

    /**
     * Returns an immutable snapshot, so changes must go through add or setData.
     */
    public List<Record> getData() {
        return ImmutableList.copyOf(data);
    }

    /**
     * Clears first, then re-adds each record through add, so incoming records are validated and
     * normalised. An invalid record midway leaves only the records before it.
     */
    public void setData(List<Record> data) {
        this.data.clear();
        for (Record singleRecord : data) {
            this.add(singleRecord);
        }
    }

    public static TableStore fromJson(String json) {
        return Types.TABLE_STORE.convert(json);
    }

    public String toJson() {
        return Types.TABLE_STORE.readAs(this, String.class);
    }

    public static TableStore empty() {
        return new TableStore(Collections.emptyMap(), Collections.emptyList());
    }

    /**
     * A single-row table in which every cell is empty is treated as having no rows. For columns
     * [""] and [null] this returns 0, while [""] and ["x"] return 1. Lengths other than 1 are
     * returned as they are.
     */
    private int getAmountOfRowsInTable(List<Variable> columnVariables) {
        int amountOfRows = Arrays.asList((Object[]) columnVariables.get(0).getValue()).size();
        if (amountOfRows == 1) {
            boolean isTableEmpty = columnVariables.stream().allMatch(variable -> {
                Object value = (Object[]) variable.getValue();
                if (value instanceof String[]) {
                    return StringUtils.isEmpty(((String[]) value)[0]);
                }
                return ((Object[]) value)[0] == null;
            });
            return isTableEmpty ? 0 : 1;
        }
        return amountOfRows;
    }
}
