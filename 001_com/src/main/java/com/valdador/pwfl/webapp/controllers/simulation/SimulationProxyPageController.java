/*
 * Serves the simulation versions of the task form, process history, activity details and work list
 * pages, and only while the SHARK_SIMULATION feature is on. Each handler first resolves an active
 * simulation proxy from the simulationId parameter through getSimulationProxy. It then has that
 * simulation's form service put the page data on the request and names the JSP view to render. The
 * work list handler can instead record filter parameters in the HTTP session and redirect, so the
 * list view reads them from the session on the next plain request.
 */
package com.valdador.pwfl.webapp.controllers.simulation;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.workflow.simulation.SimulationService;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationProxy;
import com.valdador.pwfl.workflow.simulation.delegated.exceptions.SimulationProxyException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Controller
public class SimulationProxyPageController {

    /**
     * Source of active simulations; every lookup uses the id taken from the request.
     */
    private final SimulationService simulationService;
    /**
     * Feature switch that is checked before any lookup.
     */
    private final Experimental experimental;


    @GetMapping("ProcessActivitySimulation.do")
    public String showActivitySimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam String processId,
            @RequestParam String activityId) {
        // Fails before the form service is touched if the feature is off or the id is not active,
        // so no request attributes are set in that case.
        val simulation = getSimulationProxy(simulationId);
        simulation.getContext().getFormService().decorateRequestWithForm(request, processId, activityId);
        return "/task/task.jsp";
    }

    /**
     * Shares its name with the activity-details handler below; Spring tells them apart by the
     * mapped path, and this one renders the process history without an activity id.
     */
    @GetMapping("ProcessHistorySimulation.do")
    public String showActivityDetailsSimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam String processId) {
        val simulation = getSimulationProxy(simulationId);
        simulation.getContext().getFormService().decorateRequestWithProcessHistory(request, processId);
        return "/searchProcess/ProcessHistory.jsp";
    }

    @GetMapping("ActivityDetailsSimulation.do")
    public String showActivityDetailsSimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam String processId,
            @RequestParam String activityId) {
        val simulation = getSimulationProxy(simulationId);
        simulation.getContext().getFormService().decorateRequestWithActivityDetails(request, processId, activityId);
        return "/history/taskhistory.jsp";
    }

    @GetMapping("ShowWorkListSimulation.do")
    public String showWorkListSimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam(required = false) String refreshActivities,
            @RequestParam(required = false) String activityState) {
        val simulation = getSimulationProxy(simulationId);
        // Both attributes serve the JSP branch; the redirect branch makes the browser send a new
        // request, which does not carry them.
        request.setAttribute("simulationId", simulation.getId());
        request.setAttribute("activeTab", "ShowWorkListAction.do");
        HttpSession session = request.getSession(true);

        // A non-blank value in either parameter turns this into a state update. For example,
        // refreshActivities=TRUE stores true because the match ignores case, while
        // refreshActivities=yes stores nothing but still redirects; a non-blank activityState is
        // stored as given.
        if (StringUtils.isNotBlank(refreshActivities) ||
                StringUtils.isNotBlank(activityState)) {
            if (Strings.CI.equals(refreshActivities, "true")) {
                session.setAttribute("refreshActivities", true);
            }
            if (StringUtils.isNotBlank(activityState)) {
                session.setAttribute("activityState", activityState);
            }
            // The redirect drops both filter parameters from the URL, so reloading the list does
            // not resend them.
            return "redirect:/ShowWorkListSimulation.do?simulationId=" + simulation.getId();
        } else {
            return "/workflow/userActivitiesList.jsp";
        }
    }

    /**
     * The feature check runs before the lookup, so with SHARK_SIMULATION off no simulation is
     * looked up. orElseThrow throws NoSuchElementException when no active simulation has the id.
     */
    private SimulationProxy getSimulationProxy(String simulationId) {
        if (!experimental.hasFeature(ExperimentalFeature.SHARK_SIMULATION)) {
            throw new SimulationProxyException("Simulation is not allowed on this system");
        }
        return simulationService.findActiveById(simulationId)
                .orElseThrow();
    }
}
