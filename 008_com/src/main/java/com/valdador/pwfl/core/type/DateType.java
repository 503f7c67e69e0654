/*
 * Singleton JSON mapping for "date" that stores a Joda LocalDate as the epoch milliseconds of its
 * midnight.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.valdador.pwfl.core.type.support.JsonTypeBase;

import org.joda.time.LocalDate;

public class DateType extends JsonTypeBase<LocalDate> {
	
	public static final DateType INSTANCE = new DateType();

	private DateType() {
		super(LocalDate.class);
	}

	@Override
	public String name() {
		return "date";
	}

	@Override
	protected JsonNode serializeNonNullValue(LocalDate value) {
		// Midnight is taken in the default zone, so with UTC 1970-01-02 becomes 86400000.
		return LongNode.valueOf(value.toDateTimeAtStartOfDay().getMillis());
	}

	@Override
	protected LocalDate deserializeNonEmptyNode(JsonNode json) {
		// Converts the millis back to a date in the default zone, so any time-of-day part is
		// dropped.
		return new LocalDate(json.asLong());
	}
	
}
