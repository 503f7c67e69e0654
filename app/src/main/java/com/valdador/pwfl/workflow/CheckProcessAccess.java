package com.valdador.pwfl.workflow;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.workflow.activity.ActivityFinder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Whether a user may see a process and its history: with a right to view the processes of its
 * definition (or the process right the caller names, under the definition), or when an activity
 * of the process is or was assigned to the user.
 */
@Component
public class CheckProcessAccess {

    @Autowired
    private ActivityFinder activityFinder;

    public boolean canUserViewProcessHistory(String userName, String processId) {
        return canUserViewProcessHistory(userName, processId, null);
    }

    public boolean canUserViewProcessHistory(String userName, String processId, String rightKey) {
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(processId)) {
            return false;
        }
        String processDefId = SharkFunctions.getProcessDefId(processId);
        RightTreeBuilder right = RightTreeBuilder.builder().system().workflow().processes().view().custom(processDefId);
        if (StringUtils.isNotBlank(rightKey)) {
            right = right.custom(rightKey);
        }
        if (hasRight(right.build(), userName)) {
            return true;
        }
        return !activityFinder.findActivitiesAssignedToUserFromProcess(userName, processId).isEmpty()
                || !activityFinder.findActivitiesExecutedByUserFromProcess(userName, processId).isEmpty();
    }

    private static boolean hasRight(String rightLevel, String userName) {
        int right = Authorization.CheckRight(rightLevel, userName, false);
        return right == 0 || right == 1;
    }
}
