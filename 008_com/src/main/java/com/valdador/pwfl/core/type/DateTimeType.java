/*
 * Singleton JSON mapping for "datetime" that stores a Joda LocalDateTime as epoch milliseconds and
 * also accepts java.util.Date through an alias converter. Writing and reading both use the JVM
 * default time zone, so values round-trip only while that zone stays the same.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.valdador.pwfl.core.type.support.JsonTypeBase;

import java.util.Date;

import org.joda.time.LocalDateTime;

public class DateTimeType extends JsonTypeBase<LocalDateTime> {
	
	public static final DateTimeType INSTANCE = new DateTimeType();

	private DateTimeType() {
		super(LocalDateTime.class);
		// The Date alias converts through Joda's own field-based methods, so Date values reach the
		// base type as LocalDateTime.
		aliasType(Date.class, new Convert<Date, LocalDateTime>() {
			public Date fromBase(LocalDateTime value) {
				return value.toDate();
			}
			public LocalDateTime toBase(Date value) {
				return LocalDateTime.fromDateFields(value);
			}
		});
	}

	@Override
	public String name() {
		return "datetime";
	}

	@Override
	protected JsonNode serializeNonNullValue(LocalDateTime value) {
		// Resolved in the default zone, so with UTC 1970-01-01T00:00 is written as 0.
		return LongNode.valueOf(value.toDateTime().getMillis());
	}

	@Override
	protected LocalDateTime deserializeNonEmptyNode(JsonNode json) {
		// Reinterprets the millis in the default zone, which reverses the write above.
		return new LocalDateTime(json.asLong());
	}
	
}
