/*
 * Holds one activity of a process map, namely its id, name and variable references, with Lombok
 * generating accessors, constructors and a builder.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import java.util.ArrayList;
import java.util.List;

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
public class ActivityDto {
    private String id;
    private String name;
    @Builder.Default
    private List<VariableRefDto> variableRefs = new ArrayList<>();
}
