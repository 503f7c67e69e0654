/*
 * Deletes a set of activities from a process together with the transitions that touch them, then
 * drops gateways that no remaining transition references. The order matters: outgoing cleanup runs
 * first, then the activities are removed, then the transitions, and last the gateways.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools.util;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.util.OutgoingTransitionCleanup;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Removes activities together with their transitions and the gateways left without any transition.
 */
public final class ActivityDeletionCleanup {

    private ActivityDeletionCleanup() {
    }

    public static void removeActivities(Process process, Set<String> activityIds) {
        if (activityIds.isEmpty()) {
            return;
        }

        // Runs while the activities are still present in the process.
        for (String activityId : activityIds) {
            OutgoingTransitionCleanup.removeOutgoingFromActivity(process, activityId);
        }

        process.getActivities().removeIf(a -> activityIds.contains(a.getId()));

        // Removes transitions in both directions, incoming as well as outgoing.
        process.getTransitions().removeIf(t ->
                activityIds.contains(t.getSourceId()) || activityIds.contains(t.getTargetId()));

        Set<String> referencedNodeIds = process.getTransitions().stream()
                .flatMap(t -> Stream.of(t.getSourceId(), t.getTargetId()))
                .collect(Collectors.toSet());
        // A gateway survives only if it is still the source or target of some transition. For
        // example, a gateway linked only to deleted activities has no transitions left and is
        // removed.
        process.getGateways().removeIf(gateway -> !referencedNodeIds.contains(gateway.getId()));
    }
}
