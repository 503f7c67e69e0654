/*
 * Enum of two constants, SINGLE and ALL_FROM, with no fields or methods.
 */
package com.valdador.pwfl.web.controller.api.calendar;

public enum ModifyRecurrenceEventType {

	SINGLE, ALL_FROM;

}
