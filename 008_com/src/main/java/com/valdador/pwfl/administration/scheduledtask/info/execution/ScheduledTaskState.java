/*
 * Lists the lifecycle states of a scheduled task, each tied to a fixed integer id, and maps an id
 * back to its constant.
 */
package com.valdador.pwfl.administration.scheduledtask.info.execution;

import java.util.Arrays;

import lombok.AllArgsConstructor;

/**
 * Lombok generates the enum constructor that takes and stores stateId.
 */
@AllArgsConstructor
public enum ScheduledTaskState {

    NOT_STARTED(0), RUNNING(1), CANCELLING(2), DONE(3);

    private final int stateId;

    /**
     * Scans values() in order; an id outside 0 to 3 throws IllegalArgumentException rather than
     * returning null.
     */
    static ScheduledTaskState getByStateId(int stateId) {
        return Arrays.stream(ScheduledTaskState.values())
                .filter(status -> status.stateId == stateId)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        String.format("Scheduled task state by id %s does not exists", stateId)
                ));
    }

}
