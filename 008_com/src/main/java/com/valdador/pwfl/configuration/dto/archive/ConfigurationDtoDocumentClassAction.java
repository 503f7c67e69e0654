/*
 * Lombok-generated getters, setters and a no-argument constructor make this a plain data holder
 * for an action defined on a document class.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassAction extends ConfigurationDtoConfigObject{

  private String name;
  private String source;
  private String type;
  private String value;
  private String value2;
  private Boolean invokeForNewVersion;
  private Boolean includeClosed;

  public ConfigurationDtoDocumentClassAction(String name){
    super(name);
    this.name = name;
    // Only the named constructor clears expand-with-all; the no-argument constructor leaves the
    // base metadata as the base class sets it.
    getMetadata().setExpandWithAll(false);
  }

}
