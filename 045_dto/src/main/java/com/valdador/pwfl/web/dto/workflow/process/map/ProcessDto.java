/*
 * Web form of a process map, holding its id, name and version plus its variables, activities,
 * transitions and gateways.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessDto {
    private String id;
    private String name;
    private List<VariableDto> variables = new ArrayList<>();
    private List<ActivityDto> activities = new ArrayList<>();
    private List<TransitionDto> transitions = new ArrayList<>();
    private List<GatewayDto> gateways = new ArrayList<>();
    private Integer version;
}
