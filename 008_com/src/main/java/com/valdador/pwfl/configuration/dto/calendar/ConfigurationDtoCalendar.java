/*
 * Describes a calendar with its owner, colour and a share container that starts empty.
 */
package com.valdador.pwfl.configuration.dto.calendar;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoCalendar extends ConfigurationDtoConfigObject{

  private String name;
  private String owner;
  private String color;
  private ConfigurationDtoCalendarShareContainer shares = new ConfigurationDtoCalendarShareContainer();

  public ConfigurationDtoCalendar(String name, String owner){
    // The display value joins name and owner: name Team with owner admin gives "Team ( admin )",
    // and a null owner gives "Team (  )".
    super(name + " ( " + (owner != null ? owner : "") + " )");
    this.name = name;
    this.owner = owner;
    getMetadata().setDisplayProperties(false);
  }

}
