package com.valdador.pwfl.xpdl.packages;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A process definition of a version of an XPDL package: its id and the activities it defines.
 */
@Getter
@AllArgsConstructor
@ToString
public class ProcessDetails {

    private final String processDefinitionId;
    private final List<ActivityDetails> activityDetails;

    /** An activity a process definition defines, among its own or those of its activity sets. */
    @Getter
    @AllArgsConstructor
    @ToString
    public static class ActivityDetails {

        private final String activityDefinitionId;
    }
}
