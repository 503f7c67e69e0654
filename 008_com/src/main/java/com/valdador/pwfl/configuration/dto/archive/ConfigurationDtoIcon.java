/*
 * Immutable icon value whose color and name are fixed at construction; the class is final, has
 * only getters, and hides its metadata.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;

public final class ConfigurationDtoIcon extends ConfigurationDtoConfigObject {

    @Getter
    private final String color;

    @Getter
    private final String name;

    public ConfigurationDtoIcon(String color, String name) {
        this.color = color;
        this.name = name;
        this.getMetadata().setHidden(true);
    }
}
