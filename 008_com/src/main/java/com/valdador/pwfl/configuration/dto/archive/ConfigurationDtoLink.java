/*
 * Represents a named link with its icon, connections, indexes and rights, and the three containers
 * start empty on each instance. Equality and hash code rest on the name alone, so two links with
 * the same name but different contents count as one in sets and maps.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.common.right.ConfigurationDtoRightsContainer;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoLink extends ConfigurationDtoConfigObject {

  private String name;
  private String description;
  private ConfigurationDtoIcon icon;
  private ConfigurationDtoLinkConnectionsContainer connections = new ConfigurationDtoLinkConnectionsContainer();
  private ConfigurationDtoLinkIndexesContainer indexes = new ConfigurationDtoLinkIndexesContainer();
  private ConfigurationDtoRightsContainer rights = new ConfigurationDtoRightsContainer();

  public ConfigurationDtoLink(String name){
    super(name);
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConfigurationDtoLink link = (ConfigurationDtoLink) o;
    // Objects.equals treats two null names as equal, so unnamed links all match each other, and
    // Objects.hash agrees with that.
    return Objects.equals(name, link.name);
  }

  @Override
  public int hashCode() {

    return Objects.hash(name);
  }
}
