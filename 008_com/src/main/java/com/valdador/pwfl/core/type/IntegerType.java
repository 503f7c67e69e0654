/*
 * Singleton JSON mapping for "integer" with Long as the base value, written as a LongNode. Integer
 * is accepted through an alias converter that widens on the way in and narrows on the way out.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.valdador.pwfl.core.type.support.JsonTypeBase;

public class IntegerType extends JsonTypeBase<Long> {
	
	public static final IntegerType INSTANCE = new IntegerType();

	private IntegerType() {
		super(Long.class);
		aliasType(Integer.class, new Convert<Integer, Long>() {
			public Integer fromBase(Long value) {
				// intValue keeps only the low 32 bits, so 4294967297L comes back as 1.
				return new Integer(value.intValue());
			}
			public Long toBase(Integer value) {
				return new Long(value);
			}
		});
	}

	@Override
	public String name() {
		return "integer";
	}

	@Override
	protected JsonNode serializeNonNullValue(Long value) {
		return LongNode.valueOf(value);
	}

	@Override
	protected Long deserializeNonEmptyNode(JsonNode json) {
		// Uses Jackson's asLong coercion: fractional numbers are truncated, so 2.9 gives 2, and
		// non-numeric nodes give 0.
		return json.asLong();
	}
	
}
