package com.talrarex.util.json.extjs.objects;

import com.talrarex.util.json.extjs.types.FieldType;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A field of an ExtJS data store, with the description and label of its variable.
 */
@Getter
@AllArgsConstructor
public class Field {

	private String name;
	private FieldType type;
	private Boolean allowBlank;
	private String dateFormat;
	private String description;
	private String label;
}
