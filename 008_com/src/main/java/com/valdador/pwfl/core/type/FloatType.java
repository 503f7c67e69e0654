/*
 * Singleton JSON mapping for "float" with Double as the base value, written as a DoubleNode. Float
 * is accepted through an alias converter that widens on the way in and narrows on the way out.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.valdador.pwfl.core.type.support.JsonTypeBase;

public class FloatType extends JsonTypeBase<Double> {
	
	public static final FloatType INSTANCE = new FloatType();

	private FloatType() {
		super(Double.class);
		// Narrowing back to Float loses digits beyond float precision, so 0.1d becomes about
		// 0.100000001 once re-widened.
		aliasType(Float.class, new Convert<Float, Double>() {
			public Float fromBase(Double value) {
				return new Float(value);
			}
			public Double toBase(Float value) {
				return new Double(value);
			}
		});
	}

	@Override
	public String name() {
		return "float";
	}

	@Override
	protected JsonNode serializeNonNullValue(Double value) {
		return DoubleNode.valueOf(value);
	}

	@Override
	protected Double deserializeNonEmptyNode(JsonNode json) {
		// Uses Jackson's asDouble coercion: numeric text is parsed, and non-numeric nodes give
		// 0.0.
		return json.asDouble();
	}
	
}
