/*
 * Reports the plugin framework's package wiring as ordered maps. hostCapabilities lists the
 * package capabilities of the host bundle's wiring. analyzeRequirements walks each plugin bundle
 * the predicate accepts and pairs each declared package import with whether a required wire
 * satisfies it. Both return empty results before the framework starts, since the host bundle is
 * then null and the plugin list is empty.
 */
package com.valdador.plugin.framework.admin;

import com.valdador.plugin.framework.core.OsgiPluginFramework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.osgi.framework.Bundle;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRequirement;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.springframework.stereotype.Component;

/**
 * What the program offers its plugins (the packages the host exports into the plugin framework) and what the
 * plugins ask for (the packages each imports, and whether the framework wired it).
 */
@Component
public class Analyzer {

    private final OsgiPluginFramework framework;

    public Analyzer(OsgiPluginFramework framework) {
        this.framework = framework;
    }

    /** The plugins of that key. */
    public static Predicate<String> include(String plugin) {
        // The match is exact and case-sensitive on the symbolic name.
        return plugin::equals;
    }

    /** The packages the host exports, with their versions. */
    public Map<String, Object> hostCapabilities() {
        List<String> exports = new ArrayList<>();
        Bundle host = framework.getHostBundle();
        // Without a started host or its wiring, the exports list stays empty.
        BundleWiring wiring = host == null ? null : host.adapt(BundleWiring.class);
        if (wiring != null) {
            for (BundleCapability capability : wiring.getCapabilities(PackageNamespace.PACKAGE_NAMESPACE)) {
                // A package p at version 1.2.0 is written "p;version=1.2.0".
                exports.add(capability.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE) + ";version="
                        + capability.getAttributes().get(PackageNamespace.CAPABILITY_VERSION_ATTRIBUTE));
            }
        }
        // A null comparator sorts by the strings' natural order.
        exports.sort(null);
        Map<String, Object> capabilities = new LinkedHashMap<>();
        capabilities.put("exports", exports);
        return capabilities;
    }

    /** Per included plugin, each package it imports and whether it is resolved. */
    public Map<String, Object> analyzeRequirements(Predicate<String> included) {
        Map<String, Object> plugins = new LinkedHashMap<>();
        for (Bundle bundle : framework.getPluginBundles()) {
            // Bundles without a symbolic name cannot be keyed, so they are skipped.
            if (bundle.getSymbolicName() == null || !included.test(bundle.getSymbolicName())) {
                continue;
            }
            BundleRevision revision = bundle.adapt(BundleRevision.class);
            BundleWiring wiring = bundle.adapt(BundleWiring.class);
            // An unresolved bundle has no wiring, so each of its imports reports resolved false.
            List<BundleWire> wires = wiring == null ? List.of() : wiring.getRequiredWires(PackageNamespace.PACKAGE_NAMESPACE);
            List<Map<String, Object>> requirements = new ArrayList<>();
            for (BundleRequirement requirement : revision.getDeclaredRequirements(PackageNamespace.PACKAGE_NAMESPACE)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                // The filter directive, e.g. (&(osgi.wiring.package=p)(version>=1.0.0)).
                entry.put("requirement", requirement.getDirectives().get(PackageNamespace.REQUIREMENT_FILTER_DIRECTIVE));
                // Resolved only if some wire was made for this very declared requirement.
                entry.put("resolved", wires.stream().anyMatch(wire -> wire.getRequirement().equals(requirement)));
                requirements.add(entry);
            }
            // Two bundles with the same symbolic name share one key, and the later bundle's entry
            // replaces the earlier one.
            plugins.put(bundle.getSymbolicName(), requirements);
        }
        return plugins;
    }
}
