/*
 * Plain holder for one calendar share entry, with user, group and permission level strings and
 * Lombok-generated accessors.
 */
package com.valdador.pwfl.configuration.dto.calendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoCalendarShare extends ConfigurationDtoConfigObject {
    private String user;
    private String group;
    private String permissionLevel;
}
