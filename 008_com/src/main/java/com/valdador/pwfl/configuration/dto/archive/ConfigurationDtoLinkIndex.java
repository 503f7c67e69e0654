/*
 * Holds one index of a link: name, description, type, values and order.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoLinkIndex extends ConfigurationDtoConfigObject {

  private String name;
  private String description;
  private String type;
  private String values;
  private Long order;

  public ConfigurationDtoLinkIndex(String name){
    super(name);
    this.name = name;
    // Only the named constructor clears expand-with-all on the base metadata.
    getMetadata().setExpandWithAll(false);
  }
}
