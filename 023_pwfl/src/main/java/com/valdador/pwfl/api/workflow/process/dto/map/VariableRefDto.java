/*
 * Mutable holder for one variable reference: id, VariableRefType and an Integer position, with
 * Lombok accessors, builder and constructors; position is boxed and may be null.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

import com.valdador.pwfl.api.workflow.process.map.VariableRefType;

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
public class VariableRefDto {
    private String id;
    private VariableRefType type;
    private Integer position;
}
