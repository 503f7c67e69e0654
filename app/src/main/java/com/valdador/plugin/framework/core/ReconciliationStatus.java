package com.valdador.plugin.framework.core;

import com.valdador.plugin.framework.ContentId;
import com.valdador.plugin.framework.Version;

import java.time.Instant;
import java.util.Objects;

/**
 * How a node's plugin stands against its spec: state, version and content, each as it is and as it should be.
 */
public record ReconciliationStatus(Property<PluginState> state, Property<Version> version, Property<ContentId> contentId,
        Instant updated) {

    public record Property<T>(T actual, T expected) {

        public boolean isSynced() {
            return Objects.equals(actual, expected);
        }
    }
}
