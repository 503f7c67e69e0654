/*
 * Describes a process variable for the web layer by its type, identifier, display name and
 * position.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import com.valdador.pwfl.workflow.process.map.VariableType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class VariableDto {

    private VariableType type;
    private String id;
    private String name;
    /**
     * A boxed Long, so the position can be absent (null) rather than defaulting to zero.
     */
    private Long position;

}
