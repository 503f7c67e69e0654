/*
 * Top-level mutable holder for a whole process map: variables, activities, transitions, gateways,
 * roles, start and stop points, and an API version. Jackson skips unknown top-level properties
 * when reading it.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessDto {
    private String id;
    private String name;
    /**
     * Every list and apiVersion keep their initial values only through the no-args constructor;
     * the builder leaves them null unless set.
     */
    private List<VariableDto> variables = new ArrayList<>();
    private List<ActivityDto> activities = new ArrayList<>();
    private List<TransitionDto> transitions = new ArrayList<>();
    private List<GatewayDto> gateways = new ArrayList<>();
    private List<RoleDto> roles = new ArrayList<>();
    private List<WorkflowPointDto> starts = new ArrayList<>();
    private List<WorkflowPointDto> stops = new ArrayList<>();
    private Integer apiVersion = 1;
}
