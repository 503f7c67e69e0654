/*
 * Singleton JSON mapping for the "boolean" type, turning Boolean into a BooleanNode and reading a
 * node back with Jackson's asBoolean.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.valdador.pwfl.core.type.support.JsonTypeBase;

public class BooleanType extends JsonTypeBase<Boolean> {
	
	public static final BooleanType INSTANCE = new BooleanType();

	private BooleanType() {
		super(Boolean.class);
	}

	@Override
	public String name() {
		return "boolean";
	}

	@Override
	protected JsonNode serializeNonNullValue(Boolean value) {
		return BooleanNode.valueOf(value);
	}

	@Override
	protected Boolean deserializeNonEmptyNode(JsonNode json) {
		// Non-boolean nodes use Jackson's coercion: numeric 0 gives false and other numbers true,
		// and text other than "true" gives false.
		return json.asBoolean();
	}
	
}
