/*
 * Activity operations for a simulation on the Shark engine: listing open activity keys, claiming
 * and accepting activities as "admin", reading a process context, and copying activity times into
 * a request. `getOpenedActivities`, `claimActivity` and `acceptActivity` each open their own
 * transaction through `transactionWrapper`. `getActivityContext` and `applyActivityFormTimes` take
 * the current transaction from `sharkTransactionManager`, so they must run inside one. Failures
 * become `SimulationException` or `ServiceException`, except for form times, where they are only
 * logged.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.activity;

import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.shark.SharkWrapperUtils;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.Sneaky;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.support.ActivityFormRequestHelper;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.process.internal.InternalProcessService;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAccepted;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAcceptingByAnotherUser;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.exception.SimulationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.springframework.beans.factory.annotation.Autowired;

@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class SimulationActivityServiceImpl implements SimulationActivityService {

    static {
        SimulationUtils.assertIsInSimulation();
    }

    private final TransactionWrapper transactionWrapper;
    private final SharkTransactionManager sharkTransactionManager;
    private final InternalProcessService internalProcessService;

    /**
     * Returns the keys of every open activity of the process, in the order the engine returns
     * them; any failure is rethrown as `SimulationException` carrying the process id.
     */
    public List<String> getOpenedActivities(String processId) {
        return this.transactionWrapper.doInSharkTransaction((sharkTransaction) -> {
            try {
                return getActivitiesByState(sharkTransaction, processId, ActivityState::isOpen);
            } catch (Exception e) {
                throw new SimulationException(String.format("Failed to get opened activities for processId [%s]", processId), e);
            }
        });
    }

    private List<String> getActivitiesByState(SharkTransaction sharkTransaction, String processId, Predicate<ActivityState> predicate) throws Exception {
        var process = SharkFunctions.getWfProcess(sharkTransaction, processId);
        // `Sneaky.throwing` lets the `key` call, which declares `Exception`, run inside the
        // stream; the result is a mutable `ArrayList`.
        return streamActivitiesByState(sharkTransaction, process, predicate)
                .map(a -> Sneaky.throwing(() -> a.key(sharkTransaction)))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public Stream<WfActivity> streamActivitiesByState(SharkTransaction sharkTransaction, WfProcess process, Predicate<ActivityState> predicate) throws Exception {
       // The stream is lazy, so each state read in the filter happens only when the caller
       // consumes it, and that must occur while the transaction is still open.
       return Arrays.stream(process.get_sequence_step(sharkTransaction, 0))
                .filter(a -> Sneaky.throwing(() -> {
                    var state = a.state(sharkTransaction);
                    // The raw state string is mapped to an `ActivityState` before the caller's
                    // predicate is tested.
                    var activityState = ActivityState.getState(state);
                    return predicate.test(activityState);
                }));
    }

    @Override
    public void claimActivity(String processId, String activityId) {
        this.transactionWrapper.doInSharkTransaction((sharkTransaction) -> {
            try {
                // The check runs for the fixed user "admin".
                WfAssignment assignment = this.internalProcessService.checkIfCanOpen(sharkTransaction, "admin", processId, activityId);
                WfActivity actualActivity = assignment.activity(sharkTransaction);
                // If the assignment is not yet accepted, the activity is moved to "open.running",
                // unless it already has that state ignoring case.
                if (!assignment.get_accepted_status(sharkTransaction)) {
                    String state = actualActivity.state(sharkTransaction);
                    if (state.compareToIgnoreCase("open.running") != 0) {
                        actualActivity.change_state(sharkTransaction, "open.running");
                    }
                }

                // The accepted status is read again, after any state change above. If it is now
                // set, the "admin" assignment is fetched afresh: a null result means it was
                // already accepted, and one missing from admin's work items means another user is
                // accepting it.
                if (assignment.get_accepted_status(sharkTransaction)) {
                    ExecutionAdministration ea = SharkUtils.createExecutionAdministration("admin");
                    WfResource sharkResource = ea.getResource(sharkTransaction, "admin");
                    assignment = SharkFunctions.GetWfAssignment(sharkTransaction, ea, processId, activityId, "admin");
                    if (assignment == null) {
                        throw new AlreadyAccepted();
                    } else if (!sharkResource.is_member_of_work_items(sharkTransaction, assignment)) {
                        throw new AlreadyAcceptingByAnotherUser();
                    }
                }
            } catch (Exception e) {
                // This also wraps the `AlreadyAccepted` and `AlreadyAcceptingByAnotherUser` thrown
                // above, so callers see only `SimulationException`.
                throw new SimulationException(String.format("Failed to claim activity [%s]", activityId), e);
            }
        });
    }

    public void acceptActivity(String processId, String activityId, String actionName) {
        this.transactionWrapper.doInSharkTransaction((sharkTransaction) -> {
            try {
                WfActivityManager wfActivityManager = new WfActivityManager(activityId, processId, "admin", actionName);
                wfActivityManager.acceptActivitySequentially(sharkTransaction);
            } catch (Throwable e) {
                throw new SimulationException(String.format("Failed to accept activity [%s]", activityId), e);
            }
        });
    }

    @SharkTransactional
    public Map<String, Object> getActivityContext(String processId, String activityId) {
        Map<String, Object> context = null;
        // Depends on `@SharkTransactional` for the current transaction; no transaction is opened
        // here.
        SharkTransaction st = sharkTransactionManager.getSharkTransaction();
        try {
            WfActivity wfActivity = SharkUtils.getExecutionAdministration().getActivity(st, processId, activityId);
            context = wfActivity.process_context(st);
        } catch (Exception e) {
            // Any failure in the lookup or the context read becomes `ServiceException`, so a null
            // context is never returned through the catch path.
            throw new ServiceException("Nie udało się pobrać kontekstu mapy zadania [" + activityId + "] z procesu [" + processId + "] : ", e);
        }
        return context;
    }

    @Override
    public void applyActivityFormTimes(BiConsumer<String, Object> setAttribute, String processId, String activityId) {
        try {
            // Uses the caller's current transaction, because this method opens none and has no
            // transactional annotation.
            SharkTransaction sharkTransaction = sharkTransactionManager.getSharkTransaction();
            WfActivity wfActivity = SharkFunctions.getWfActivity(sharkTransaction, processId, activityId);
            // If there is no such activity, the method returns without calling `setAttribute`.
            if (wfActivity == null) {
                return;
            }

            Activity activity = SharkWrapperUtils.convertActivity(wfActivity, sharkTransaction);
            ActivityFormRequestHelper.applyActivityTimes(setAttribute, activity.getActivatedTime(), activity.getStartedTime());
        } catch (Exception e) {
            // Failures are only logged as warnings and not rethrown, so the caller may get some or
            // none of the attributes set.
            log.warn("Cannot load activity times for processId={}, activityId={}", processId, activityId, e);
        }
    }
}
