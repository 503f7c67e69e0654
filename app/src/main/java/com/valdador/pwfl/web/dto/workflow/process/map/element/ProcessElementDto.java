package com.valdador.pwfl.web.dto.workflow.process.map.element;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The layout of a process map in the editor: where its activities stand, the heights of its
 * roles' lanes and the width of the workspace (0 or less: the default).
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessElementDto {

    private List<ActivityElementDto> activities;
    private List<RoleElementDto> roles;
    private int workspaceWidth;
}
