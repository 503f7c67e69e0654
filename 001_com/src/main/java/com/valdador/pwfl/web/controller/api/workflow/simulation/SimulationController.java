/*
 * Exposes REST endpoints that start and stop a workflow simulation, guarded by the
 * SHARK_SIMULATION experimental feature. Starting wraps the posted process model and its diagram
 * element into a one-process package with the id simulation and renders it to XPDL. It then closes
 * any simulation the current user already has active, creates a new one, uploads the XPDL and
 * starts the process in it. The response carries the simulation id, the new process id and its
 * first opened activity id, and stopping closes the simulation found by id, if there is one.
 */
package com.valdador.pwfl.web.controller.api.workflow.simulation;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.api.workflow.process.map.element.PackageElement;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.api.workflow.process.mapper.ProcessMapper;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.impl.xpdl.builder.XpdlBuilderService;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ZippedProcessDto;
import com.valdador.pwfl.web.support.workflow.process.map.ProcessToProcessElementMapper;
import com.valdador.pwfl.workflow.simulation.SimulationService;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationProxy;
import com.valdador.pwfl.workflow.simulation.delegated.context.process.CreatedProcessDto;
import com.valdador.pwfl.workflow.simulation.delegated.exceptions.SimulationProxyException;

import io.swagger.annotations.Api;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("simulation")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class SimulationController {

    private final SimulationService simulationService;
    private final ProcessToProcessElementMapper processToProcessElementMapper;
    private final Experimental experimental;
    private final ProcessMapper processMapper;

    @PostMapping
    public CreatedSimulationDto startSimulationWithProcess(@RequestBody ZippedProcessDto zippedProcessDto) {
        // The feature is checked before any mapping, so a system without it does no work and
        // creates no simulation.
        if (!experimental.hasFeature(ExperimentalFeature.SHARK_SIMULATION)) {
            throw new SimulationProxyException("Simulation is not allowed on this system");
        }
        // The package id given here must match the one passed to createProcess below, or the
        // uploaded process would not be found under it.
        com.valdador.pwfl.api.workflow.process.map.Package pkg = new com.valdador.pwfl.api.workflow.process.map.Package("simulation", "Simulation");
        PackageElement pkgElement = new PackageElement();

        com.valdador.pwfl.api.workflow.process.map.Process process = processMapper.toProcess(zippedProcessDto.getModel());
        pkg.getProcesses().add(process);
        ProcessElement processElement = processToProcessElementMapper.toElement(zippedProcessDto.getElement());
        pkgElement.getProcesses().add(processElement);

        ZippedPackage zippedPackage = new ZippedPackage(pkg, pkgElement);

        String xpdlString = XpdlBuilderService.buildBy(zippedPackage);
        String userName = UserContext.current().getUser().getUserName();
        // The user's earlier simulation is closed first, so this user does not pile up active
        // simulations through this endpoint.
        simulationService.findActiveByUserName(userName).ifPresent(SimulationProxy::close);
        SimulationProxy simulation = simulationService.createSimulation();
        try {
            // Any failure from here on closes the new simulation before the exception propagates,
            // so it is not left running. This includes the index error that get(0) raises when the
            // process opens no activity.
            simulation.getContext().getXpdlService().uploadXPDL("Simulation", xpdlString);
            CreatedProcessDto createdProcessDto = simulation.getContext().getProcessService().createProcess("simulation", process.getId());
            return new CreatedSimulationDto(simulation.getId(), createdProcessDto.getProcessId(), createdProcessDto.getOpenedActivityIds().get(0));
        } catch (Exception e) {
            simulation.close();
            throw e;
        }
    }

    @DeleteMapping("{id}")
    public void stopSimulation(@PathVariable String id) {
        // An unknown or already closed id finds nothing and is ignored, so repeating the call is
        // harmless.
        simulationService.findActiveById(id).ifPresent(SimulationProxy::close);
    }

    public record CreatedSimulationDto(String simulationId, String processId, String activityId) {
    }
}
