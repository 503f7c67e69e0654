package com.valdador.plugin.framework.core;

import com.valdador.plugin.framework.ContentId;
import com.valdador.plugin.framework.Version;

import java.time.Instant;

/**
 * A plugin as the program means it to run: its key, name, version and content, and whether it is enabled.
 */
public record PluginSpec(String key, String name, Version version, boolean enabled, ContentId contentId, Instant updated) {
}
