/*
 * Forwards requests under "/simulation/<id>/..." to the dispatcher servlet of the active
 * simulation with that id. GET, POST, PUT and DELETE all go through handleService. handleService
 * fetches SimulationService from the Spring context on every request, takes the id from the first
 * path segment after the prefix, and passes the unchanged request and response to that
 * simulation's own dispatcher. A path that cannot be parsed gets status 400 and is not forwarded.
 */
package com.valdador.pwfl.servlet;

import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.simulation.SimulationService;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationProxy;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.util.UrlPathHelper;

public class SimulationServlet extends HttpServlet {

    private static final String SIMULATION_PATH_PREFIX = "/simulation";
    /**
     * Used by every request on this servlet.
     */
    private final UrlPathHelper pathHelper = new UrlPathHelper();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleService(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleService(req, resp);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleService(req, resp);
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleService(req, resp);
    }

    protected void handleService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        SimulationService simulationService = SpringContext.getBean(SimulationService.class);
        String simulationId = getSimulationId(req, resp);
        // getSimulationId has already set status 400 when it returns null.
        if (simulationId == null) {
            return;
        }
        // orElseThrow throws NoSuchElementException when no active simulation has this id, and
        // nothing here catches it.
        SimulationProxy simulation = simulationService.findActiveById(simulationId).orElseThrow();
        simulation.getContext().getDispatcherServlet().service(req, resp);
    }

    private String getSimulationId(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            // Skips the prefix plus the slash after it. "/simulation/abc/x" becomes "abc/x" and
            // then "abc", while "/simulation/abc" gives "abc". A path such as "/simulation" is
            // shorter than 12 characters, so substring throws and the catch answers 400.
            String path = pathHelper.getPathWithinApplication(request).substring(SIMULATION_PATH_PREFIX.length() + 1);
            return path.indexOf('/') > -1
                    ? path.substring(0, path.indexOf('/'))
                    : path;
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }
    }
}
