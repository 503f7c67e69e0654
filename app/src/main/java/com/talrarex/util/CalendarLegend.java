package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A line of the calendar's legend: a process's colour and name.
 */
@Getter
@AllArgsConstructor
public class CalendarLegend {

	private String color;
	private String name;
}
