/*
 * Holds a whole process map for the web layer: its variables, activities and the transitions that
 * link activities through their identifiers.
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
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ProcessDto {

    private String id;
    private String name;
    /**
     * These initial empty lists are set when the object comes from the no-argument constructor;
     * the builder and all-arguments constructor take the lists they are given.
     */
    private List<VariableDto> variables = new ArrayList<>();
    private List<ActivityDto> activities = new ArrayList<>();
    private List<TransitionDto> transitions = new ArrayList<>();

}
