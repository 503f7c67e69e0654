package com.talrarex.util.json.extjs.gson.serializers;

import com.talrarex.util.json.extjs.types.FormVType;

/**
 * Writes a {@link FormVType} as ExtJS names it: the lower-case name.
 */
public class FormVTypeSerializer extends LowerCaseEnumSerializer<FormVType> {
}
