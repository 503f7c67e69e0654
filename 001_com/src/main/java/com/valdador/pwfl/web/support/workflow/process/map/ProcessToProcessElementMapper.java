/*
 * Converts a process-map DTO from the web layer into the API-side ProcessElement. Activity DTOs
 * keep only their x and y, and role DTOs keep only their height. The workspace width is copied,
 * with a fallback when it is not positive. A null activity or role list in the DTO is treated as
 * empty.
 */
package com.valdador.pwfl.web.support.workflow.process.map;

import com.valdador.pwfl.api.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.api.workflow.process.map.element.RoleElement;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ActivityElementDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ProcessElementDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.RoleElementDto;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ProcessToProcessElementMapper {

    private static final int WORKSPACE_WIDTH_DEFAULT = 2400;

    public ProcessElement toElement(ProcessElementDto processElementDto) {
        // A null list from the DTO becomes an empty stream, so the result then simply gets no
        // activities (the same holds for roles below).
        final List<ActivityElement> activityElements = Optional.ofNullable(processElementDto.getActivities()).orElseGet(Collections::emptyList).stream()
                .map(this::toElement)
                .toList();
        final List<RoleElement> roleElements = Optional.ofNullable(processElementDto.getRoles()).orElseGet(Collections::emptyList).stream()
                .map(this::toElement)
                .toList();

        final ProcessElement processElement = new ProcessElement();
        // Elements are appended to the lists ProcessElement exposes rather than set, so those
        // getters must return lists that accept addAll.
        processElement.getActivities().addAll(activityElements);
        processElement.getRoles().addAll(roleElements);
        final int workspaceWidth = processElementDto.getWorkspaceWidth();
        // A zero or negative width falls back to the default. For example, a DTO width of 0 gives
        // 2400, while 1800 is kept as is.
        processElement.setWorkspaceWidth(workspaceWidth > 0 ? workspaceWidth : WORKSPACE_WIDTH_DEFAULT);

        return processElement;
    }

    private ActivityElement toElement(ActivityElementDto activityElementDto) {
        return new ActivityElement(activityElementDto.getX(), activityElementDto.getY());
    }

    private RoleElement toElement(RoleElementDto roleElementDto) {
        return new RoleElement(roleElementDto.getHeight());
    }
}
