/*
 * Carries one workflow activity to and from the web layer: its identifier, name and transition
 * type, plus the variable references and buttons attached to it.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import com.valdador.pwfl.workflow.process.map.TransitionType;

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
public class ActivityDto {

    private String id;
    private String name;
    private TransitionType transitionType;
    @Builder.Default
    private List<VariableRefDto> variableRefs = new ArrayList<>();
    @Builder.Default
    private List<ButtonDto> buttons = new ArrayList<>();

}
