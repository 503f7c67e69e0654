/*
 * Creates and starts a process instance for the simulation and reports which of its activities are
 * open immediately after start. Creating the process, starting it, reading its key and collecting
 * the open activity keys all happen in one Shark transaction. Any failure is wrapped in a
 * SimulationException that names the package and definition.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.process;

import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.Sneaky;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.simulation.delegated.context.process.CreatedProcessDto;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.context.activity.SimulationActivityService;
import com.valdador.pwfl.workflow.simulation.duplicated.exception.SimulationException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.beans.factory.annotation.Autowired;

@RequiredArgsConstructor(
        onConstructor_ = {@Autowired}
)
public class SimulationProcessServiceImpl implements SimulationProcessService {

    private final TransactionWrapper transactionWrapper;
    private final SimulationActivityService activityService;

    static {
        SimulationUtils.assertIsInSimulation();
    }

    // Opens a Shark connection as "admin" and creates the process from the given package and
    // definition. It starts the process, then returns a DTO holding the package id, the new
    // process key and the keys of all open activities.
    @Override
    public CreatedProcessDto createProcess(String packageId, String processDefinitionId) {
        return transactionWrapper.doInSharkTransaction(t -> {
            try {
                var sharkConnection = SharkUtils.createSharkConnection("admin");
                WfProcess wfProcess = sharkConnection.createProcess(t, packageId, processDefinitionId);
                // Open activities are collected only after start, so the list reflects the
                // activities that starting the process opened.
                wfProcess.start(t);
                String processId = wfProcess.key(t);
                // Sneaky.throwing lets key(t) be called inside map. The keys are collected into an
                // ArrayList built explicitly by Collectors.toCollection.
                List<String> openedActivityIds = activityService.streamActivitiesByState(t, wfProcess, ActivityState::isOpen)
                        .map(wfActivity -> Sneaky.throwing(() -> wfActivity.key(t)))
                        .collect(Collectors.toCollection(ArrayList::new));
                return CreatedProcessDto.builder()
                        .packageId(packageId)
                        .processId(processId)
                        .openedActivityIds(openedActivityIds)
                        .build();
            } catch (Exception e) {
                // For example, definition "P1" in package "pkg" gives "Failed to create process by
                // definition [P1] from package [pkg]".
                throw new SimulationException(String.format("Failed to create process by definition [%s] from package [%s]",
                        processDefinitionId, packageId), e);
            }
        });
    }

}
