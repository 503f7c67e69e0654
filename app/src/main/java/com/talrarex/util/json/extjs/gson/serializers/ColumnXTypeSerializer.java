package com.talrarex.util.json.extjs.gson.serializers;

import com.talrarex.util.json.extjs.types.ColumnXType;

/**
 * Writes a {@link ColumnXType} as ExtJS names it: the lower-case name.
 */
public class ColumnXTypeSerializer extends LowerCaseEnumSerializer<ColumnXType> {
}
