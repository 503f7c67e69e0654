/*
 * Summarises a plugin's reconciliation across cluster nodes. from converts each node's
 * ReconciliationStatus into a PluginReconciliationStatus under the same NodeId, and total and
 * synced are serialised next to the map as counts.
 */
package com.valdador.pwfl.web.support.plugin;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.plugin.framework.cluster.NodeId;
import com.valdador.plugin.framework.core.ReconciliationStatus;
import com.valdador.pwfl.util.Maps;

import java.util.Map;

import lombok.NonNull;

public record NodesReconciliationStatus(@NonNull Map<NodeId, PluginReconciliationStatus> nodes) {

    @JsonProperty
    public int total() {
        return nodes.size();
    }

    @JsonProperty
    public int synced() {
        // Counts nodes whose state, version and content id are all synced; for example, three
        // nodes with two fully synced give total 3 and synced 2.
        return (int) nodes.values().stream().filter(PluginReconciliationStatus::isSynced).count();
    }

    public static NodesReconciliationStatus from(Map<NodeId, ReconciliationStatus> clusterStatus) {
        return new NodesReconciliationStatus(
                Maps.mapValues(clusterStatus, (nodeId, nodeStatus) -> PluginReconciliationStatus.from(nodeStatus))
        );
    }

    @NonNull
    public Map<NodeId, PluginReconciliationStatus> nodes() {
        return nodes;
    }
}
