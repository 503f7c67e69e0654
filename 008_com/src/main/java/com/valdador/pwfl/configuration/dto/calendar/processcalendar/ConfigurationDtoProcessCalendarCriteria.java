/*
 * Plain Lombok bean for one process-calendar criterion: type, variable id, operator and value, all
 * held as unchecked strings.
 */
package com.valdador.pwfl.configuration.dto.calendar.processcalendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessCalendarCriteria extends ConfigurationDtoConfigObject {

  private String type;
  private String variableId;
  private String operator;
  private String value;

}
