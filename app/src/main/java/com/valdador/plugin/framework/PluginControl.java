/*
 * Builds each administrator operation on a plugin in three steps: look up the plugin's bundle,
 * gather a licence flag and a list of problems, and wrap the step to run in an Operation that
 * checks them. The problems are gathered once, when the operation is built, so a validation
 * reflects the plugin's state at that moment. start goes back through the framework's own licence
 * check and marks the plugin enabled. stop and uninstall count the licence as resolved. update
 * judges the licence from the new archive's descriptor and not from the installed bundle.
 */
package com.valdador.plugin.framework;

import com.talrarex.database.plugin.PluginConfiguration;
import com.talrarex.util.plugin.PluginManager;
import com.valdador.plugin.framework.config.PluginDescriptor;
import com.valdador.plugin.framework.config.PluginDescriptorReader;
import com.valdador.plugin.framework.core.OsgiPluginFramework;
import com.valdador.plugin.framework.core.PluginService;
import com.valdador.plugin.framework.license.LicenseService;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.springframework.stereotype.Component;

/**
 * The administrator's operations on an installed plugin (start, stop, update, uninstall): each is validated first,
 * then started as validated or forced past its validation. No operation that runs a plugin passes its licence.
 */
@Component
public class PluginControl {

    private final OsgiPluginFramework framework;
    private final PluginService pluginService;
    private final PluginDescriptorReader descriptorReader;
    private final LicenseService licenseService;

    public PluginControl(OsgiPluginFramework framework, PluginService pluginService, PluginDescriptorReader descriptorReader,
            LicenseService licenseService) {
        this.framework = framework;
        this.pluginService = pluginService;
        this.descriptorReader = descriptorReader;
        this.licenseService = licenseService;
    }

    /**
     * Instances come only from the factory methods below, which fix the validation before any
     * call.
     */
    public interface Operation {

        Validation validate();

        /** Runs the operation when its validation holds. */
        void start() throws Exception;

        /** Runs the operation whatever its validation says, but never without the licence it needs. */
        void force() throws Exception;
    }

    /** Whether an operation may run, and what stands against it. */
    public static class Validation {

        /**
         * Kept apart from the problems because force checks only this flag and whether the bundle
         * exists.
         */
        private final boolean licenseResolved;
        private final List<String> problems;

        Validation(boolean licenseResolved, List<String> problems) {
            this.licenseResolved = licenseResolved;
            this.problems = problems;
        }

        /**
         * A licensed plugin that is already stopped gets the problem "is not running", so stop is
         * invalid; force may still run it.
         */
        public boolean isValid() {
            return licenseResolved && problems.isEmpty();
        }

        public boolean isLicenseResolved() {
            return licenseResolved;
        }

        public List<String> getProblems() {
            return problems;
        }
    }

    /**
     * The step each factory supplies. Both start and force refuse a null bundle, so it is never
     * called with one.
     */
    private interface Action {
        void run(Bundle bundle) throws Exception;
    }

    public Operation start(String key) {
        Bundle bundle = framework.getBundle(key);
        // With no bundle installed, the licence counts as resolved, so the only problem recorded
        // is the missing plugin.
        boolean licensed = bundle == null || framework.licenseState(bundle).allowsRunning();
        return operation(key, bundle, licensed, new ArrayList<>(), installed -> {
            try {
                // startLicensed checks the licence again at run time. Its
                // PluginLicenseMissingException is built without a type, so it is not a
                // RESOLVE_ERROR and is rethrown unchanged.
                framework.startLicensed(installed);
            } catch (BundleException e) {
                if (e.getType() == BundleException.RESOLVE_ERROR) {
                    throw new PluginUnresolvedDependenciesException(e.getMessage(), e);
                }
                throw e;
            }
            // Reached only when the start succeeded, so a failed start leaves the enabled flag as
            // it was.
            pluginService.setEnabled(key, true);
        });
    }

    public Operation stop(String key) {
        List<String> problems = new ArrayList<>();
        Bundle bundle = framework.getBundle(key);
        // Only a bundle that is installed but not ACTIVE is flagged here; operation() reports a
        // missing bundle.
        if (bundle != null && bundle.getState() != Bundle.ACTIVE) {
            problems.add("Plugin " + key + " is not running");
        }
        return operation(key, bundle, true, problems, installed -> {
            installed.stop();
            pluginService.setEnabled(key, false);
        });
    }

    public Operation uninstall(String key) {
        return operation(key, framework.getBundle(key), true, new ArrayList<>(), installed -> {
            // The bundle handed in is unused: the plugin is removed through PluginManager by its
            // key, and forget runs only if that call returns normally.
            PluginManager.getInstance().uninstall(new com.talrarex.util.plugin.Plugin(new PluginConfiguration(key, key, null)));
            pluginService.forget(key);
        });
    }

    /** Replaces the plugin's archive by this one, which must hold the same plugin in a newer version. */
    public Operation update(String key, File archive) throws Exception {
        // A bad archive or a key mismatch throws here, before any Operation exists.
        PluginDescriptor descriptor = descriptorReader.readDescriptor(archive);
        if (!descriptor.getKey().equals(key)) {
            throw new PluginKeyConflictException(descriptor.getKey(), key);
        }
        Bundle bundle = framework.getBundle(key);
        List<String> problems = new ArrayList<>();
        org.osgi.framework.Version newVersion = org.osgi.framework.Version.parseVersion(descriptor.getVersion());
        // OSGi versions compare numerically: installed 1.9.0 against new 1.10.0 is newer, but an
        // equal 1.2.0 adds a problem. The descriptor gives 0.0.0 when the header is absent.
        if (bundle != null && newVersion.compareTo(bundle.getVersion()) <= 0) {
            problems.add("Version " + newVersion + " is not newer than the installed " + bundle.getVersion());
        }
        return operation(key, bundle, licenseService.resolve(descriptor).allowsRunning(), problems, installed -> {
            // Overwrites the file behind the bundle's location URI. installBundle then finds the
            // bundle by that location, updates it and starts it if it is licensed.
            Path jar = Path.of(URI.create(installed.getLocation()));
            Files.copy(archive.toPath(), jar, StandardCopyOption.REPLACE_EXISTING);
            framework.installBundle(jar);
        });
    }

    /**
     * Appends to the caller's list, and the Validation holds that same list, so validate and the
     * thrown messages agree.
     */
    private static Operation operation(String key, Bundle bundle, boolean licenseResolved, List<String> problems, Action action) {
        if (bundle == null) {
            problems.add("No plugin " + key + " is installed");
        }
        if (!licenseResolved) {
            problems.add("Plugin " + key + " has no licence");
        }
        Validation validation = new Validation(licenseResolved, problems);
        return new Operation() {
            @Override
            public Validation validate() {
                return validation;
            }

            @Override
            public void start() throws Exception {
                if (!validation.isValid()) {
                    // The message joins every problem, e.g. "No plugin x is installed; Plugin x
                    // has no licence".
                    throw new IllegalStateException(String.join("; ", problems));
                }
                action.run(bundle);
            }

            @Override
            public void force() throws Exception {
                // Ignores every other problem, such as "not running" or a version that is not
                // newer.
                if (bundle == null || !licenseResolved) {
                    throw new IllegalStateException(String.join("; ", problems));
                }
                action.run(bundle);
            }
        };
    }
}
