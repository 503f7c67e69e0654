/*
 * Per-node reconciliation view of a plugin. from reduces a framework ReconciliationStatus to pairs
 * of actual and expected strings for state, version and content id, each with its own synced flag,
 * and isSynced combines those three flags.
 */
package com.valdador.pwfl.web.support.plugin;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.plugin.framework.ContentId;
import com.valdador.plugin.framework.Version;
import com.valdador.plugin.framework.core.ReconciliationStatus;
import com.valdador.pwfl.util.JacksonFormats;

import java.time.Instant;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;

public record PluginReconciliationStatus(@NonNull PluginReconciliationStatus.PropertySyncStatus state,
                                         @NonNull PluginReconciliationStatus.PropertySyncStatus version,
                                         @NonNull PluginReconciliationStatus.PropertySyncStatus contentId,
                                         @JacksonFormats.InstantAsIso Instant updated) {

    @JsonProperty
    public boolean isSynced() {
        // True only when state, version and contentId are all synced; the updated timestamp plays
        // no part.
        return Stream.of(state, version, contentId)
                .allMatch(PropertySyncStatus::synced);
    }

    public static PluginReconciliationStatus from(ReconciliationStatus reconciliationStatus) {
        // The state is rendered by its enum name, while version and content id are rendered with
        // toString.
        return new PluginReconciliationStatus(from(reconciliationStatus.state(), Enum::name),
                from(reconciliationStatus.version(), Version::toString),
                from(reconciliationStatus.contentId(), ContentId::toString),
                reconciliationStatus.updated());
    }

    private static <T> PropertySyncStatus from(ReconciliationStatus.Property<T> property, Function<T, String> toString) {
        // A null actual or expected value becomes an empty string so the non-null components hold.
        // The synced flag is copied from the property, not worked out by comparing the two
        // strings.
        return new PropertySyncStatus(Optional.ofNullable(property.actual()).map(toString).orElse(""),
                Optional.ofNullable(property.expected()).map(toString).orElse(""),
                property.isSynced());
    }

    @NonNull
    public PropertySyncStatus state() {
        return state;
    }

    @NonNull
    public PropertySyncStatus version() {
        return version;
    }

    @NonNull
    public PropertySyncStatus contentId() {
        return contentId;
    }

    public record PropertySyncStatus(@NonNull String actual,
                                     @NonNull String expected,
                                     boolean synced) {

        @NonNull
        public String actual() {
            return actual;
        }

        @NonNull
        public String expected() {
            return expected;
        }
    }
}
