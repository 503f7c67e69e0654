/*
 * Detaches an activity from the process flow by deleting every transition whose source is the
 * activity. If the activity leads to a gateway, that gateway and every transition leaving it are
 * deleted as well.
 */
package com.valdador.pwfl.impl.query;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;

import java.util.Optional;

public final class OutgoingTransitionCleanup {

    private OutgoingTransitionCleanup() {}

    public static void removeOutgoingFromActivity(Process process, String activityId) {
        ProcessMapDataQuery query = new ProcessMapDataQuery(process);
        // The gateway is looked up before the removal below, while the activity's outgoing
        // transitions are still present.
        Optional<Gateway> gatewayOpt = query.getGatewayTransitionFromActivity(activityId);

        process.getTransitions().removeIf(transition -> transition.getSourceId().equals(activityId));

        if (gatewayOpt.isEmpty()) {
            return;
        }
        String gatewayId = gatewayOpt.get().getId();
        // The gateway's id is captured first so that both removals can match against it after the
        // lookup.
        process.getTransitions().removeIf(transition -> transition.getSourceId().equals(gatewayId));
        process.getGateways().removeIf(gateway -> gateway.getId().equals(gatewayId));
    }
}
