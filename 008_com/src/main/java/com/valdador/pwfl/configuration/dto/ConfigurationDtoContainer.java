/*
 * Base for DTOs that hold a list of child configuration objects and are marked as containers.
 */
package com.valdador.pwfl.configuration.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class ConfigurationDtoContainer<T extends ConfigurationDtoConfigObject> extends ConfigurationDtoConfigObject {

    protected List<T> list = new ArrayList<>();


    public ConfigurationDtoContainer() {
        this.getMetadata().setConfigContainer(true);
    }

    /**
     * Builds a new list, in original order, from the elements whose metadata is selected; an empty
     * list yields an empty result.
     */
    public List<T> getOnlySelectedElements() {
        return list.stream()
                .filter(element -> element.getMetadata().isSelected())
                .collect(Collectors.toList());
    }

}
