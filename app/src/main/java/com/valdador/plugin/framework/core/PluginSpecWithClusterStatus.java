package com.valdador.plugin.framework.core;

import com.valdador.plugin.framework.cluster.NodeId;

import java.util.Map;

/**
 * A plugin's spec and how each node of the cluster stands against it.
 */
public record PluginSpecWithClusterStatus(PluginSpec pluginSpec, Map<NodeId, ReconciliationStatus> clusterStatus) {
}
