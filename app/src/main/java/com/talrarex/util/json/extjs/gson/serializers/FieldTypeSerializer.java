package com.talrarex.util.json.extjs.gson.serializers;

import com.talrarex.util.json.extjs.types.FieldType;

/**
 * Writes a {@link FieldType} as ExtJS names it: the lower-case name.
 */
public class FieldTypeSerializer extends LowerCaseEnumSerializer<FieldType> {
}
