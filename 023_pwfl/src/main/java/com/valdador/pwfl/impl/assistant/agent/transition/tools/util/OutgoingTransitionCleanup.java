package com.valdador.pwfl.impl.assistant.agent.transition.tools.util;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.impl.query.ProcessMapDataQuery;

import java.util.Optional;

/**
 * Shared operation that clears out all outgoing transitions of an activity and also removes a gateway
 * found after activity along with outgoing transitions (if any).
 */
public final class OutgoingTransitionCleanup {

    private OutgoingTransitionCleanup() {
    }

    /**
     * Removes the activity's outgoing transitions and any gateway found immediately after the activity
     * (along with that gateway's outgoing transitions).
     *
     * @param process the process to mutate in place
     * @param activityId the source activity whose outgoing transitions are cleaned up
     */
    public static void removeOutgoingFromActivity(Process process, String activityId) {
        // The gateway is looked up before any transition is removed, while the activity's outgoing
        // transitions are still in the map.
        ProcessMapDataQuery query = new ProcessMapDataQuery(process);
        Optional<Gateway> gatewayOpt = query.getGatewayTransitionFromActivity(activityId);

        // Remove activity outgoing transitions
        process.getTransitions().removeIf(t -> t.getSourceId().equals(activityId));
        // Without a gateway, only the activity's direct outgoing transitions are removed.
        if (gatewayOpt.isEmpty()) {
            return;
        }

        // Remove gateway and its outgoing transitions
        String gatewayId = gatewayOpt.get().getId();
        // The gateway's outgoing transitions are removed along with the gateway. A transition with
        // a null source id would throw here, as it would on the activity pass above.
        process.getTransitions().removeIf(t -> t.getSourceId().equals(gatewayId));
        process.getGateways().removeIf(g -> g.getId().equals(gatewayId));
    }
}
