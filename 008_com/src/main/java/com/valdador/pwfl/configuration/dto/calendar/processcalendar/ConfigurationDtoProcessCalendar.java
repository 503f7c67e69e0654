/*
 * Holds the settings of a process-bound calendar. These are the process definition, the start and
 * end variables, a duration, per-period name templates, the allowed day kinds and nested criteria.
 * The two-argument constructor passes name and owner to the calendar base.
 */
package com.valdador.pwfl.configuration.dto.calendar.processcalendar;

import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendar;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessCalendar extends ConfigurationDtoCalendar {

	private String processDefId;

	private String variableIdStartDateTime;
	private String variableIdEndDateTime;
	private Long durationMinutes;

	private boolean allDay;

	private String nameTemplate;
	private String nameTemplateMonth;
	private String nameTemplateWeek;
	private String nameTemplateDay;
	private String descriptionTemplate;

	private boolean allowWorkdays;
	private boolean allowSaturdays;
	private boolean allowHolidays;

	private String processCreateType;

	/**
	 * Created at construction, so a new instance has a criteria container without the caller
	 * setting one.
	 */
	private ConfigurationDtoProcessCalendarCriteriaContainer criteria = new ConfigurationDtoProcessCalendarCriteriaContainer();

	public ConfigurationDtoProcessCalendar(String name, String owner) {
		super(name, owner);
	}

}
