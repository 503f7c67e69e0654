/*
 * Builds a local-mode selection field for one document class index. The shared field builder first
 * fills in the common field settings. This class then points both display and value at a single
 * string column named by the index id, and loads the choices from the index's value text. Each
 * choice becomes a one-element record, and selection is forced to one of those records.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.documents.ListOfValues;
import com.valdador.pwfl.form.component.field.builder.FieldBuilder;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.FieldType;
import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.enumeration.TriggerAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("listOfValuesBuilder")
public class ListOfValuesBuilderImpl implements ListOfValuesBuilder {

    @Autowired
    private FieldBuilder fieldBuilder;

    @Override
    public ListOfValues build(DocumentClassIndex index, boolean readOnly, Locale locale) {
        ListOfValues field = new ListOfValues();
        // The field builder's result is cast back to ListOfValues, so any other returned type
        // would raise a ClassCastException here.
        field = (ListOfValues) fieldBuilder.build(field, index, readOnly, locale);
        field.setQueryMode(QueryMode.LOCAL);
        // Display and value both use the index id as column name, matching the one field declared
        // in buildFields, so the shown text and the stored value are the same string.
        field.setDisplayField(index.getId().toString());
        field.setValueField(index.getId().toString());
        field.setFields(buildFields(index));
        field.setStoreData(buildStoreData(index));
        field.setTriggerAction(TriggerAction.QUERY);
        field.setForceSelection(true);
        return field;
    }

    private List<Field> buildFields(DocumentClassIndex index) {
        List<Field> fields = new ArrayList<Field>();
        fields.add(buildField(index.getId().toString(), FieldType.STRING.getName()));
        return fields;
    }

    private Field buildField(String name, String type) {
        Field field = new Field();
        field.setName(name);
        field.setType(type);
        return field;
    }

    private List<Object> buildStoreData(DocumentClassIndex index) {
        List<Object> data = new ArrayList<Object>();
        String values = index.getValues();
        // A null, empty or whitespace-only values string yields an empty store instead of a list
        // with one blank choice.
        if (StringUtils.isNotBlank(values)) {
            for (String value : buildIndexValuesAsTable(values)) {
                data.add(buildStoreDatum(value));
            }
        }
        return data;
    }

    private String[] buildIndexValuesAsTable(String values) {
        // CRLF is checked before LF, so "A\r\nB" gives A and B, whereas testing LF first would
        // leave "A\r". Text without line breaks is split on commas, so "x,y" gives x and y.
        // Entries are not trimmed, and split drops trailing empty entries, so "x,y," still gives
        // two.
        if (StringUtils.contains(values, "\r\n")) {
            return values.split("\r\n");
        } else if (StringUtils.contains(values, "\n")) {
            return values.split("\n");
        } else {
            return values.split(",");
        }

    }

    /**
     * Wraps the value in a one-element list so it forms a record whose only column is the field
     * declared in buildFields.
     */
    private List<String> buildStoreDatum(String value) {
        List<String> datum = new ArrayList<String>();
        datum.add(value);
        return datum;
    }

}
