package com.valdador.plugin.framework.core;

/**
 * Whether a plugin's bundle runs on a node.
 */
public enum PluginState {
    ACTIVE, STOPPED
}
