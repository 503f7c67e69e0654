/*
 * Immutable pairing of a process model DTO with its layout element DTO, with final fields and no
 * setters. It can be built through the Lombok builder or through the constructor, whose
 * @ConstructorProperties names bind "model" and "element".
 */
package com.valdador.pwfl.web.dto.workflow.process.map.element;

import com.valdador.pwfl.web.dto.workflow.process.map.ProcessDto;

import java.beans.ConstructorProperties;

import lombok.Builder;

@Builder
public class ZippedProcessDto {

    private final ProcessDto model;
    private final ProcessElementDto element;

    @ConstructorProperties({"model", "element"})
    public ZippedProcessDto(final ProcessDto model, final ProcessElementDto element) {
        this.model = model;
        this.element = element;
    }

    public ProcessDto getModel() {
        return model;
    }

    public ProcessElementDto getElement() {
        return element;
    }
}
