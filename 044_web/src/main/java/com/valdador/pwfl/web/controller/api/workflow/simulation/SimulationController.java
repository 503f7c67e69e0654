/*
 * Exposes a REST endpoint that starts a workflow simulation from one process model and its diagram
 * element, and another that stops a simulation by id. Starting runs only when the simulation
 * experimental feature is enabled. The model and element are wrapped in a one-process package and
 * turned into an XPDL string. Any simulation the current user still has open is closed, and a new
 * simulation is created. The XPDL is uploaded to it and a process instance is started there.
 */
package com.valdador.pwfl.web.controller.api.workflow.simulation;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ZippedProcessDto;
import com.valdador.pwfl.web.support.workflow.process.map.ProcessMapper;
import com.valdador.pwfl.workflow.process.map.Package;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.element.PackageElement;
import com.valdador.pwfl.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.workflow.simulation.SimulationService;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationProxy;
import com.valdador.pwfl.workflow.simulation.delegated.context.process.CreatedProcessDto;
import com.valdador.pwfl.workflow.simulation.delegated.exceptions.SimulationProxyException;
import com.valdador.pwfl.xpdl.builder.XpdlBuilderService;

import io.swagger.annotations.Api;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;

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
@AllArgsConstructor(onConstructor_ = {@Autowired, @ConstructorProperties({"simulationService", "processMapper", "experimental"})})
public class SimulationController {

    private final SimulationService simulationService;
    private final ProcessMapper processMapper;
    private final Experimental experimental;

    @PostMapping
    public CreatedSimulationDto startSimulationWithProcess(@RequestBody ZippedProcessDto zippedProcessDto) {
        // The feature check comes before any mapping or simulation work, so a system without the
        // feature fails fast with a SimulationProxyException.
        if (!experimental.hasFeature(ExperimentalFeature.SHARK_SIMULATION)) {
            throw new SimulationProxyException("Simulation is not allowed on this system");
        }

        // The package id "simulation" is the same id later passed to createProcess, so the process
        // is looked up in the package uploaded here.
        Package pkg = new Package("simulation", "Simulation");
        PackageElement pkgElement = new PackageElement();

        Process process = processMapper.toProcess(zippedProcessDto.getModel());
        pkg.getProcesses().add(process);

        ProcessElement processElement = processMapper.toElement(zippedProcessDto.getElement());
        pkgElement.getProcesses().add(processElement);

        ZippedPackage zippedPackage = new ZippedPackage(pkg, pkgElement);
        // The XPDL is built before any earlier simulation is closed, so a model that cannot be
        // converted leaves the user's current simulation running.
        String xpdlString = XpdlBuilderService.buildBy(zippedPackage);

        // only one active simulation per user
        String userName = UserContext.current().getUser().getUserName();
        // The old simulation is closed before createSimulation, so it is gone even if the new one
        // then fails.
        simulationService.findActiveByUserName(userName).ifPresent(SimulationProxy::close);

        SimulationProxy simulation = simulationService.createSimulation();
        try {
            simulation.getContext().getXpdlService().uploadXPDL("Simulation", xpdlString);

            CreatedProcessDto createdProcessDto = simulation.getContext().getProcessService()
                    .createProcess("simulation", process.getId());
            // Only the first opened activity is returned, cast to String. If no activity is
            // opened, get(0) throws and the catch below closes the simulation.
            return new CreatedSimulationDto(simulation.getId(), createdProcessDto.getProcessId(), (String) createdProcessDto.getOpenedActivityIds().get(0));
        } catch (Exception e) {
            simulation.close();
            throw e;
        }
    }

    @DeleteMapping("{id}")
    public void stopSimulation(@PathVariable String id) {
        // An unknown or already inactive id does nothing, so repeated stop calls are harmless.
        simulationService.findActiveById(id).ifPresent(SimulationProxy::close);
    }

    public record CreatedSimulationDto(String simulationId, String processId, String activityId) {
    }
}
