/*
 * Serves a GET endpoint that lists the status entries recorded for one activity of a process, as a
 * sorted, paged result of DTOs. As with the assignments endpoint, the access check is skipped in
 * simulation and otherwise wraps the private resolver. The resolver loads all statuses through a
 * static manager call and sorts the entity list. It then maps each entry to a DTO with text fields
 * and pages the mapped list in memory.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import com.talrarex.database.workflow.activities.ActivityStatus;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.activity.ActivityStatusDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/activity/statuses")
public class ActivityStatusController {

    @Autowired(required = false)
    private AuthorizationHelper authorizationHelper;

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    public CountedResult<ActivityStatusDto> getActivityStatuses(@RequestParam String processId,
                                                                @RequestParam String activityId,
                                                                @RequestParam(required = false) Integer start,
                                                                @RequestParam(required = false) Integer limit,
                                                                @RequestParam(required = false) String orderBy,
                                                                @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection) {

        if (SimulationUtils.isInSimulation()) {
            return resolveActivityStatuses(processId, activityId, start, limit, orderBy, orderDirection);
        }
        return authorizationHelper.ensureProcessAccess(processId, null, () -> resolveActivityStatuses(processId, activityId, start, limit, orderBy, orderDirection)).getBody();
    }

    private CountedResult<ActivityStatusDto> resolveActivityStatuses(String processId, String activityId, Integer start, Integer limit, String orderBy, SortDirection orderDirection) {
        List<ActivityStatus> activityStatusList = ActivityStatusManagerExtended.getActivityStatuses(processId, activityId);
        // Sorting runs on the ActivityStatus entities before mapping, so orderBy must name a
        // property of the entity, and values are read before acceptanceTime is turned into text
        // for the DTO.
        activityStatusList.sort(DtoComparator.of(ActivityStatus.class, orderBy, orderDirection)
                .withIgnoreCase(true));
        // Each entry becomes a DTO whose type is the constant name from getTypeAsEnum and whose
        // acceptanceTime is its toString form; createDate and message are set as they are.
        List<ActivityStatusDto> activityStatusDtos = activityStatusList.stream()
                .map(activityStatus -> ActivityStatusDto.builder()
                        .type(activityStatus.getTypeAsEnum().name())
                        .createDate(activityStatus.getCreateDate())
                        .acceptanceTime(activityStatus.getAcceptanceTime().toString())
                        .message(activityStatus.getMessage())
                        .build())
                .collect(Collectors.toList());
        // Paging runs last, on the full list that has already been sorted and mapped.
        return Paginator.forAll(activityStatusDtos).viewPageByOffset(start, limit);
    }
}
