/*
 * Named, owned calendar set holding its calendars and its shares in two hidden sub-containers. The
 * two-argument constructor builds a display label from name and owner.
 */
package com.valdador.pwfl.configuration.dto.calendar.calendarSet;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendarShareContainer;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoCalendarSet extends ConfigurationDtoConfigObject {

    private String name;
    private String owner;
    private ConfigurationDtoCalendarSetCalendarContainer calendars = new ConfigurationDtoCalendarSetCalendarContainer();
    private ConfigurationDtoCalendarShareContainer shares = new ConfigurationDtoCalendarShareContainer();

    public ConfigurationDtoCalendarSet(String name, String owner) {
        // The label is built as name + " ( " + owner + " )", for example name "Team" and owner
        // "ops" give "Team ( ops )", and a null owner gives "Team (  )".
        super(name + " ( " + (owner != null ? owner : "") + " )");
        this.name = name;
        this.owner = owner;
        // Only this constructor turns property display off; the Lombok no-argument constructor
        // leaves name, owner and this flag at their defaults.
        this.getMetadata().setDisplayProperties(false);
    }
}
