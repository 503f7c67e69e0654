/*
 * Carries one file-name template.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoFileNameTemplate extends ConfigurationDtoConfigObject{

  private String template;

  public ConfigurationDtoFileNameTemplate(String template){
    this.template = template;
    // No name is passed up, so the base no-argument constructor runs; only this path marks the
    // object hidden.
    getMetadata().setHidden(true);
  }
}
