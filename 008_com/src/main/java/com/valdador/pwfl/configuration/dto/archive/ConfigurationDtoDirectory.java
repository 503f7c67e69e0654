/*
 * DTO for a directory with size and threshold values, a link to a root directory and to its
 * device, identified by name alone.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDirectory extends ConfigurationDtoConfigObject {

    private String directoryName;
    private Long directorySize;
    private Long directoryThreshold;

    private ConfigurationDtoDirectory rootDir;
    private ConfigurationDtoDevice device;

    public ConfigurationDtoDirectory(String directoryName) {
        super(directoryName);
        this.directoryName = directoryName;
        // Only named directories hide their properties; no-arg instances keep the default of
        // showing them.
        this.getMetadata().setDisplayProperties(false);
    }

    // Directories are identified by name only
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two directories named "logs" are equal regardless of size, threshold, root or device; a
        // null name equals only another null name.
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationDtoDirectory that = (ConfigurationDtoDirectory) o;
        return Objects.equals(directoryName, that.directoryName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(directoryName);
    }
}
