package com.talrarex.util.json.extjs.objects;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The content of an ExtJS data store: its fields and its records.
 */
@Getter
@AllArgsConstructor
public class JsonStore {

	private Field[] fields;
	private List<Map<String, String>> data;
}
