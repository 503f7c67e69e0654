/*
 * Describes one index of a document class as a Lombok bean. The patterns container is created
 * empty by its field initializer on both constructor paths, so it is non-null unless a setter
 * replaces it.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassIndex extends ConfigurationDtoConfigObject {

  private Long id;
  private String name;
  private String description;
  private String type; //TODO to Enum?
  private String values;
  private Long orderId;
  private ConfigurationDtoDocumentClassIndexPatternsContainer patterns = new ConfigurationDtoDocumentClassIndexPatternsContainer();
  //TODO nazwę wyświetlaną przeciążyć na indeksy dla wszystkich zastąpić przez patterns

  public ConfigurationDtoDocumentClassIndex(Long id, String name){
    // Only the name goes to the base class; the id is kept here alone.
    super(name);
    this.id = id;
    this.name = name;
    getMetadata().setExpandWithAll(false);
    // Expand-with-all and property display are switched off only on this constructor path.
    getMetadata().setDisplayProperties(false);
  }

}
