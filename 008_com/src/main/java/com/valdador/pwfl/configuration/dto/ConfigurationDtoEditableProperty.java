/*
 * Wraps a property value and its data type, always flagged editable.
 */
package com.valdador.pwfl.configuration.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ConfigurationDtoEditableProperty {

  /**
   * Initialised final, so Lombok's all-args constructor takes only value and dataType, and no
   * setter exists.
   */
  private final boolean editable = true;
  private String value;
  private ConfigurationDtoEditablePropertyDataType dataType;

  public ConfigurationDtoEditableProperty(String value) {
    this.value = value;
    this.dataType = ConfigurationDtoEditablePropertyDataType.STRING;
  }

}
