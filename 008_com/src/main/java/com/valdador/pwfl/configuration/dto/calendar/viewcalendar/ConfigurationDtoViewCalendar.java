/*
 * Configuration of a view calendar. It holds a view value, the start and end variables, a duration
 * in minutes, an all-day flag, and name and description templates per period.
 */
package com.valdador.pwfl.configuration.dto.calendar.viewcalendar;

import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendar;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoViewCalendar extends ConfigurationDtoCalendar {

	private String view;

	private String variableIdStartDateTime;
	private String variableIdEndDateTime;
	/**
	 * Boxed Long, so it can stay null when no duration is set.
	 */
	private Long durationMinutes;

	private boolean allDay;

	private String nameTemplate;
	private String nameTemplateMonth;
	private String nameTemplateWeek;
	private String nameTemplateDay;
	private String descriptionTemplate;

	public ConfigurationDtoViewCalendar(String name, String owner) {
		super(name, owner);
	}

}
