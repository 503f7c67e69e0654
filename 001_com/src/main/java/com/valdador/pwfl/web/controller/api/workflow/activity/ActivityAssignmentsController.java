/*
 * Serves a GET endpoint that returns the activity assignments of one process as a sorted, paged
 * result. The handler decides whether to run an access check, then delegates to a private
 * resolver. The resolver loads every assignment from the service, sorts the whole list in memory
 * and then cuts one page from it. As a result, each request pays for a full load before sorting
 * and paging.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.workflow.activity.internal.ActivityAssignmentsService;
import com.valdador.pwfl.workflow.activity.internal.dto.ActivityAssignmentDto;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/activity/assignments")
public class ActivityAssignmentsController {

    @Autowired
    private ActivityAssignmentsService activityAssignmentsService;

    @Autowired(required = false)
    private AuthorizationHelper authorizationHelper;

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    public CountedResult<ActivityAssignmentDto> getActivityAssignments(@RequestParam String processId,
                                                                       @RequestParam(required = false) Integer start,
                                                                       @RequestParam(required = false) Integer limit,
                                                                       @RequestParam(required = false) String orderBy,
                                                                       @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection) {

        // Inside a simulation the process access check is skipped and the data is resolved
        // directly.
        if (SimulationUtils.isInSimulation()) {
            return resolveActivityAssignments(processId, start, limit, orderBy, orderDirection);
        }
        // Otherwise the resolver is handed to the authorization helper as a callback, which runs
        // it under the access check for processId, and the body of what the helper returns becomes
        // the response.
        return authorizationHelper.ensureProcessAccess(processId, null, () -> resolveActivityAssignments(processId, start, limit, orderBy, orderDirection)).getBody();
    }

    private CountedResult<ActivityAssignmentDto> resolveActivityAssignments(String processId, Integer start, Integer limit, String orderBy, SortDirection orderDirection) {
        List<ActivityAssignmentDto> activityAssignmentDtos = activityAssignmentsService.getActivityAssignments(processId, false);
        // The loaded list is sorted in place before paging, so the page is cut from the fully
        // ordered list; orderBy names an ActivityAssignmentDto property and text compares without
        // regard to case.
        activityAssignmentDtos.sort(DtoComparator.of(ActivityAssignmentDto.class, orderBy, orderDirection)
                .withIgnoreCase(true));
        return Paginator.forAll(activityAssignmentDtos).viewPageByOffset(start, limit);
    }
}
