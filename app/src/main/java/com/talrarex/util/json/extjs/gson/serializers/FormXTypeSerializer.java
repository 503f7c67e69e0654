package com.talrarex.util.json.extjs.gson.serializers;

import com.talrarex.util.json.extjs.types.FormXType;

/**
 * Writes a {@link FormXType} as ExtJS names it: the lower-case name.
 */
public class FormXTypeSerializer extends LowerCaseEnumSerializer<FormXType> {
}
