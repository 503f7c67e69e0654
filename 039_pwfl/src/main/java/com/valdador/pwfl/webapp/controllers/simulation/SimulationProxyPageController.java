/*
 * Serves the JSP pages that show a running simulation. Each handler first calls
 * getSimulationProxy, which checks that the simulation feature is switched on and then looks up
 * the active simulation by id. The handler then has that simulation's form service put attributes
 * on the request and returns a view name. The worklist handler instead stores filter values in the
 * session and redirects to itself.
 */
package com.valdador.pwfl.webapp.controllers.simulation;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.workflow.simulation.SimulationService;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationProxy;
import com.valdador.pwfl.workflow.simulation.delegated.exceptions.SimulationProxyException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class SimulationProxyPageController {

    private final SimulationService simulationService;
    private final Experimental experimental;

    /**
     * All three parameters are required, so Spring rejects a request that lacks any of them before
     * this method runs.
     */
    @GetMapping("ProcessActivitySimulation.do")
    public String showActivitySimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam String processId,
            @RequestParam String activityId) {
        SimulationProxy simulation = getSimulationProxy(simulationId);
        // Attributes added to the request here are what task.jsp renders.
        simulation.getContext().getFormService().decorateRequestWithForm(request, processId, activityId);

        return "/task/task.jsp";
    }

    @GetMapping("ProcessHistorySimulation.do")
    public String showActivityDetailsSimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam String processId) {
        SimulationProxy simulation = getSimulationProxy(simulationId);
        simulation.getContext().getFormService().decorateRequestWithProcessHistory(request, processId);

        return "/searchProcess/ProcessHistory.jsp";
    }

    /**
     * Shares its name with the handler above, which Java allows because the parameter lists
     * differ; the route comes only from the mapping annotation.
     */
    @GetMapping("ActivityDetailsSimulation.do")
    public String showActivityDetailsSimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam String processId,
            @RequestParam String activityId) {
        SimulationProxy simulation = getSimulationProxy(simulationId);
        simulation.getContext().getFormService().decorateRequestWithActivityDetails(request, processId, activityId);

        return "/history/taskhistory.jsp";

    }

    @GetMapping("ShowWorkListSimulation.do")
    public String showWorkListSimulation(
            HttpServletRequest request,
            @RequestParam String simulationId,
            @RequestParam(required = false) String refreshActivities,
            @RequestParam(required = false) String activityState) {
        SimulationProxy simulation = getSimulationProxy(simulationId);
        // The id is taken from the resolved simulation rather than from the raw parameter.
        request.setAttribute("simulationId", simulation.getId());
        request.setAttribute("activeTab", "ShowWorkListAction.do");

        // A session is created here if none exists yet.
        HttpSession session = request.getSession(true);

        // If either parameter is present, the values are stored and the request redirects to a URL
        // carrying only simulationId, so the follow-up request falls through to the JSP. For
        // example, "?simulationId=s1&refreshActivities=TRUE" stores true and redirects to
        // "?simulationId=s1", while "refreshActivities=yes" alone stores nothing but still
        // redirects.
        if (StringUtils.isNotBlank(refreshActivities) || StringUtils.isNotBlank(activityState)) {
            // The comparison ignores case and is null-safe, so an absent parameter simply does not
            // match.
            if (Strings.CI.equals(refreshActivities, "true")) {
                session.setAttribute("refreshActivities", true);
            }
            if (StringUtils.isNotBlank(activityState)) {
                session.setAttribute("activityState", activityState);
            }
            return "redirect:/ShowWorkListSimulation.do?simulationId=" + simulation.getId();
        }

        return "/workflow/userActivitiesList.jsp";
    }

    /**
     * The feature check comes before the lookup, so a disabled system never queries the simulation
     * service.
     */
    private SimulationProxy getSimulationProxy(String simulationId) {
        if (!experimental.hasFeature(ExperimentalFeature.SHARK_SIMULATION)) {
            throw new SimulationProxyException("Simulation is not allowed on this system");
        }

        // orElseThrow with no argument throws NoSuchElementException when no active simulation has
        // this id.
        return simulationService.findActiveById(simulationId).orElseThrow();
    }
}
