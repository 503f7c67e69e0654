/*
 * Mutable holder for one declared variable: its VariableType, id, name and a Long position, with
 * Lombok accessors, builder and constructors; nothing has defaults.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

import com.valdador.pwfl.api.workflow.process.map.VariableType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VariableDto {
    private VariableType type;
    private String id;
    private String name;
    private Long position;
}
