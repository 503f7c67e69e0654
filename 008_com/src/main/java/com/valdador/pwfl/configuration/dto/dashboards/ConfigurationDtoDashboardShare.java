/*
 * Plain Lombok bean recording one share of a dashboard as a type and a resource string.
 */
package com.valdador.pwfl.configuration.dto.dashboards;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDashboardShare extends ConfigurationDtoConfigObject {

  private String type;
  private String resource;

}
