package com.valdador.plugin.framework.core;

import com.valdador.plugin.framework.ContentId;
import com.valdador.plugin.framework.Version;
import com.valdador.plugin.framework.cluster.NodeId;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.springframework.stereotype.Service;

/**
 * The installed plugins' specs and how this program's node stands against them. A plugin is enabled while it is
 * meant to run (as it ran when first seen, then as it was last started or stopped); its content is its archive in
 * the revision last asked for, which this node loads again when the revision is raised.
 */
@Service
public class PluginService {

    private final OsgiPluginFramework framework;
    private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();
    private final Map<String, Integer> revisions = new ConcurrentHashMap<>();
    private final Map<String, Integer> loadedRevisions = new ConcurrentHashMap<>();

    public PluginService(OsgiPluginFramework framework) {
        this.framework = framework;
    }

    /** The installed plugins by key, in the order of their keys. */
    public Map<String, PluginSpecWithClusterStatus> getPlugins() {
        Map<String, PluginSpecWithClusterStatus> plugins = new LinkedHashMap<>();
        framework.getPluginBundles().stream().filter(bundle -> bundle.getSymbolicName() != null)
                .sorted((a, b) -> a.getSymbolicName().compareTo(b.getSymbolicName()))
                .forEach(bundle -> plugins.put(bundle.getSymbolicName(), status(bundle)));
        return plugins;
    }

    public Optional<PluginSpecWithClusterStatus> getPlugin(String key) {
        return Optional.ofNullable(framework.getBundle(key)).map(this::status);
    }

    /** Raises the plugin's revision; this node loads the plugin's archive again in it. */
    public void updateRevision(String key) {
        Bundle bundle = framework.getBundle(key);
        if (bundle == null) {
            throw new IllegalArgumentException("No plugin " + key + " is installed");
        }
        int revision = revisions.merge(key, 1, Integer::sum);
        try {
            framework.installBundle(archive(bundle));
        } catch (BundleException e) {
            throw new IllegalStateException("Plugin " + key + " could not be loaded again", e);
        }
        loadedRevisions.merge(key, revision, Math::max);
    }

    public void setEnabled(String key, boolean value) {
        enabled.put(key, value);
    }

    public void forget(String key) {
        enabled.remove(key);
        revisions.remove(key);
        loadedRevisions.remove(key);
    }

    private PluginSpecWithClusterStatus status(Bundle bundle) {
        String key = bundle.getSymbolicName();
        PluginState actualState = bundle.getState() == Bundle.ACTIVE ? PluginState.ACTIVE : PluginState.STOPPED;
        boolean isEnabled = enabled.computeIfAbsent(key, k -> actualState == PluginState.ACTIVE);
        String name = bundle.getHeaders().get(Constants.BUNDLE_NAME);
        Version version = new Version(bundle.getVersion());
        String digest = digest(bundle);
        Instant updated = Instant.ofEpochMilli(bundle.getLastModified());
        PluginSpec spec = new PluginSpec(key, name != null ? name : key, version, isEnabled,
                new ContentId(digest, revisions.getOrDefault(key, 0)), updated);
        ReconciliationStatus local = new ReconciliationStatus(
                new ReconciliationStatus.Property<>(actualState, isEnabled ? PluginState.ACTIVE : PluginState.STOPPED),
                new ReconciliationStatus.Property<>(version, Version.of(Optional.ofNullable(bundle.getHeaders().get(Constants.BUNDLE_VERSION)).orElse("0.0.0"))),
                new ReconciliationStatus.Property<>(new ContentId(digest, loadedRevisions.getOrDefault(key, 0)), spec.contentId()),
                updated);
        return new PluginSpecWithClusterStatus(spec, Map.of(NodeId.local(), local));
    }

    static Path archive(Bundle bundle) {
        return Path.of(URI.create(bundle.getLocation()));
    }

    private static String digest(Bundle bundle) {
        try {
            return ContentId.of(archive(bundle), 0).digest();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
