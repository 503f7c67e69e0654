/*
 * Mutable holder for one activity and its variable references, accept buttons and role, with
 * Lombok accessors, builder and constructors.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

import com.valdador.pwfl.api.workflow.process.map.JoinType;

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
    private JoinType joinType;
    /**
     * Both lists start empty only through the no-args constructor; the builder ignores these
     * initializers and leaves them null unless set.
     */
    private List<VariableRefDto> variableRefs = new ArrayList<>();
    private List<AcceptButtonDto> acceptButtons = new ArrayList<>();
    private RoleRefDto role;
}
