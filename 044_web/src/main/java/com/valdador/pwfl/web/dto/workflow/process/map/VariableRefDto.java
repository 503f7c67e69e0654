/*
 * Holds a variable reference of an activity, with its type and its position. The position is an
 * Integer and so may be null.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import com.valdador.pwfl.workflow.process.map.VariableRefType;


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
