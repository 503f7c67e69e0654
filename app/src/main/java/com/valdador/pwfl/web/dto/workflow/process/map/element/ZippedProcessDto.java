package com.valdador.pwfl.web.dto.workflow.process.map.element;

import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A process map as the editor sends and receives it: the model, the positions of its elements and
 * the version of the map in a conversation.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ZippedProcessDto {

    private ProcessDto model;
    private ProcessElementDto element;
    private int version;
}
