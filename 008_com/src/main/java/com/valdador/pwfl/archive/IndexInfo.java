/*
 * Holds one index's id, names, value, type, combo values and order; Lombok adds getters, setters
 * and an all-fields constructor, and the shorter constructors leave omitted fields null.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class IndexInfo {

	private Long id;
	private String name;
	private String translatedName;
	/**
	 * The value is typed Object, so JSON output goes through a custom serializer.
	 */
	@JsonSerialize(using = IndexInfoObjectSerializer.class)
	private Object value;
	private IndexType type;
	private List<String> comboValues;
	private Long order;

	public IndexInfo(Long id, String name, Object value, IndexType type, List<String> comboValues) {
		super();
		this.id = id;
		this.name = name;
		this.value = value;
		this.type = type;
		this.comboValues = comboValues;
	}
	
	/**
	 * Sets only id and value, so name, type and the rest stay null.
	 */
	public IndexInfo(Long id, Object value) {
		this.id = id;
		this.value = value;
	}

}
