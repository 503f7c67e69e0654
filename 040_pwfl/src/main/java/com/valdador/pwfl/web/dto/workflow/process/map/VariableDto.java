/*
 * Carries a process variable's type, id and name between the web layer and the process map mapper,
 * with Lombok accessors and builders.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import com.valdador.pwfl.workflow.process.map.VariableType;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VariableDto {
    private VariableType type;
    private String id;
    private String name;
}
