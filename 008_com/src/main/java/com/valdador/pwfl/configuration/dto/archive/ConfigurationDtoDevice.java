/*
 * DTO for a storage device whose name is also its display value and its sole identity.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDevice extends ConfigurationDtoConfigObject {

    private String deviceName;
    private Long deviceSize;
    private ConfigurationDtoEditableProperty devicePath;

    /**
     * Sets both display value and name; later setDeviceName calls do not update the display value.
     */
    public ConfigurationDtoDevice(String deviceName) {
        super(deviceName);
        this.deviceName = deviceName;
    }

    // Devices are identified by name only
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a plain device.
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationDtoDevice that = (ConfigurationDtoDevice) o;
        return Objects.equals(deviceName, that.deviceName);
    }

    @Override
    public int hashCode() {
        // Hashes only the name to stay consistent with equals.
        return Objects.hash(deviceName);
    }
}
