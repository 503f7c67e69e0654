/*
 * Plain Lombok bean that names one calendar in a calendar set by type and name, with no
 * constructor logic.
 */
package com.valdador.pwfl.configuration.dto.calendar.calendarSet;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoCalendarSetCalendar extends ConfigurationDtoConfigObject {

  private String type;
  private String name;

}
