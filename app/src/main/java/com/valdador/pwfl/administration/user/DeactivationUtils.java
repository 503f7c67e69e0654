package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.WfParticipant;

import java.util.List;
import java.util.Map;

/**
 * The deactivation's lookups for callers outside Deactivation.
 */
public final class DeactivationUtils {

    private DeactivationUtils() {
    }

    /** The participant's activities in the role map, its role id matched case-insensitively when not exactly. */
    public static List<ActivityType> getActivityTypes(WfParticipant participant, Map<String, List<ActivityType>> roleActivityMap) {
        return Deactivation.getActivityTypes(participant, roleActivityMap);
    }
}
