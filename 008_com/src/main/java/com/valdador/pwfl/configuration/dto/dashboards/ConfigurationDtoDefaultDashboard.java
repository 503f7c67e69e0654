/*
 * Plain Lombok bean naming a user and a group for one default-dashboard entry, with no constructor
 * logic.
 */
package com.valdador.pwfl.configuration.dto.dashboards;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDefaultDashboard extends ConfigurationDtoConfigObject {

  private String user;
  private String group;

}
