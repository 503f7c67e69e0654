/*
 * Names a plugin's configuration root by its plugin id. Lombok's generated equals and hashCode do
 * not call the parent, so they compare pluginId alone.
 */
package com.valdador.pwfl.configuration.dto.plugins;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
public class PluginConfigurationDtoRoot extends ConfigurationDtoConfigObject {
    String pluginId;

    /**
     * Passes displayValue to the parent constructor and stores pluginKey as pluginId.
     */
    public PluginConfigurationDtoRoot(String pluginKey, String displayValue) {
        super(displayValue);
        this.pluginId = pluginKey;
    }
}
