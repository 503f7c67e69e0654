/*
 * Runs linear searches over a process map held by reference, so changes made to the process later
 * show in later look-ups.
 */
package com.valdador.pwfl.workflow.process.map.query;

import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.transition.Gateway;

import java.util.Optional;

/**
 * Look-ups on a process map.
 */
public class ProcessMapDataQuery {

    private final Process process;

    public ProcessMapDataQuery(Process process) {
        this.process = process;
    }

    public Optional<Activity> getActivity(String activityId) {
        // Returns the first activity with an equal id. A null id matches none, and no match gives
        // an empty Optional.
        return process.getActivities().stream()
                .filter(activity -> activity.getId().equals(activityId))
                .findFirst();
    }

    /**
     * The gateway that a transition from the activity leads to, if there is one.
     */
    public Optional<Gateway> getGatewayTransitionFromActivity(String activityId) {
        // Walks the activity's outgoing transitions in list order and looks for a gateway whose id
        // equals each transition's target. The first match wins, and transitions leading to
        // activities are skipped.
        return process.getTransitions().stream()
                .filter(transition -> transition.getSourceId().equals(activityId))
                .flatMap(transition -> process.getGateways().stream()
                        .filter(gateway -> gateway.getId().equals(transition.getTargetId())))
                .findFirst();
    }
}
