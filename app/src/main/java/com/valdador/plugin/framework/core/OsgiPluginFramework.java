package com.valdador.plugin.framework.core;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleKey;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginFramework;
import com.valdador.plugin.framework.PluginRequirements;
import com.valdador.plugin.framework.config.InvalidPluginException;
import com.valdador.plugin.framework.config.PluginDescriptor;
import com.valdador.plugin.framework.config.PluginDescriptorReader;
import com.valdador.plugin.framework.license.LicenseService;
import com.valdador.plugin.framework.license.LicenseState;
import com.talrarex.util.plugin.PluginManager;
import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.component.RegistrationSummary;
import com.valdador.pwfl.component.support.DefaultInstanceFactory;
import com.valdador.pwfl.config.home.HomeDirectory;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistryImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.springframework.stereotype.Component;

/**
 * The OSGi container the plugins run in. Its cache lies in {@code plugins/cache} of the home
 * directory (system property {@code plusworkflow.home}); every plugin bundle ({@code *.jar}) in {@code plugins} is installed
 * with it, and started when its licence lets it run ({@link LicenseService#resolve}). Plugins see the program's own
 * packages through boot delegation to the framework's class loader; a started plugin's workflow components (the classes
 * of its bundle carrying a component annotation of the registry) are registered with the plugin as their source, and
 * unregistered when it stops.
 */
@Slf4j
@Component
public class OsgiPluginFramework implements PluginFramework {

    public static final String PLUGINS_DIRECTORY = "plugins";

    private final LicenseService licenseService;
    private final PluginDescriptorReader descriptorReader;
    /** Why a plugin did not start with the program, by key. */
    private final Map<String, String> startupErrors = new ConcurrentHashMap<>();
    private final WorkflowComponentRegistryImpl componentRegistry;
    /** The workflow components each started plugin registered, by bundle id. */
    private final Map<Long, RegistrationSummary> pluginComponents = new ConcurrentHashMap<>();

    private Framework framework;

    public OsgiPluginFramework(LicenseService licenseService, PluginDescriptorReader descriptorReader,
            WorkflowComponentRegistryImpl componentRegistry) {
        this.licenseService = licenseService;
        this.descriptorReader = descriptorReader;
        this.componentRegistry = componentRegistry;
    }

    public synchronized void startOsgiContainer() throws BundleException, IOException {
        if (framework != null) {
            return;
        }
        Path pluginsDirectory = Paths.get(System.getProperty(HomeDirectory.SYSTEM_PROPERTY), PLUGINS_DIRECTORY);
        Files.createDirectories(pluginsDirectory);
        Map<String, String> configuration = new HashMap<>();
        configuration.put(Constants.FRAMEWORK_STORAGE, pluginsDirectory.resolve("cache").toString());
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        configuration.put(Constants.FRAMEWORK_BOOTDELEGATION, "com.valdador.*,com.talrarex.*");
        configuration.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class, getClass().getClassLoader())
                .iterator().next();
        Framework started = factory.newFramework(configuration);
        started.start();
        started.getBundleContext().addBundleListener((SynchronousBundleListener) this::registerComponents);
        framework = started;

        List<Bundle> plugins = new ArrayList<>();
        for (Path jar : pluginJars(pluginsDirectory)) {
            try {
                plugins.add(started.getBundleContext().installBundle(jar.toUri().toString()));
            } catch (BundleException e) {
                log.error("Plugin jar [{}] cannot be installed", jar, e);
                startupErrors.put(jar.getFileName().toString(), e.getMessage());
            }
        }
        for (Bundle plugin : plugins) {
            try {
                startIfLicensed(plugin);
            } catch (BundleException e) {
                log.error("Plugin [{}] did not start", plugin.getSymbolicName(), e);
                startupErrors.put(String.valueOf(plugin.getSymbolicName()), e.getMessage());
            }
        }
        log.info("Plugin framework started with {} plugin(s) from [{}]", plugins.size(), pluginsDirectory);
    }

    /**
     * Registers a started plugin's workflow components and unregisters them when it stops (not synchronized: the
     * framework stops its plugins on a thread of its own).
     */
    private void registerComponents(BundleEvent event) {
        Bundle bundle = event.getBundle();
        if (event.getType() == BundleEvent.STARTED) {
            pluginComponents.put(bundle.getBundleId(), componentRegistry.registerComponents(() -> componentClasses(bundle),
                    new DefaultInstanceFactory(), new ComponentSource(bundle.getSymbolicName())));
        } else if (event.getType() == BundleEvent.STOPPING && pluginComponents.containsKey(bundle.getBundleId())) {
            pluginComponents.remove(bundle.getBundleId()).getRegisteredComponents().forEach(componentRegistry::unregisterComponent);
        }
    }

    /** The classes of the bundle's own entries that carry a component annotation of the registry. */
    private Set<Class<?>> componentClasses(Bundle bundle) {
        Set<Class<?>> classes = new HashSet<>();
        Enumeration<URL> entries = bundle.findEntries("/", "*.class", true);
        while (entries != null && entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            try {
                Class<?> clazz = bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
                if (Arrays.stream(componentRegistry.annotations()).anyMatch(clazz::isAnnotationPresent)) {
                    classes.add(clazz);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                log.warn("Class [{}] of plugin [{}] cannot be loaded", path, bundle.getSymbolicName(), e);
            }
        }
        return classes;
    }

    /** The services of that type the started plugins registered, as modules; none before the start. */
    public synchronized <T> List<Module<T>> getModules(Class<T> type) {
        List<Module<T>> modules = new ArrayList<>();
        if (framework == null) {
            return modules;
        }
        BundleContext context = framework.getBundleContext();
        try {
            for (ServiceReference<T> reference : context.getServiceReferences(type, null)) {
                T service = context.getService(reference);
                if (service != null) {
                    String pluginKey = reference.getBundle().getSymbolicName();
                    Object moduleKey = reference.getProperty(Module.KEY_PROPERTY);
                    modules.add(new Module<>(new Plugin(pluginKey),
                            new ModuleKey(pluginKey, String.valueOf(moduleKey)), service));
                }
            }
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        return modules;
    }

    /** Installs the bundle of that jar (or updates the one installed from it) and starts it when its licence lets it run. */
    public synchronized Bundle installBundle(Path jar) throws BundleException {
        if (framework == null) {
            throw new IllegalStateException("The plugin framework is not started");
        }
        String location = jar.toUri().toString();
        Bundle bundle = framework.getBundleContext().getBundle(location);
        if (bundle == null) {
            bundle = framework.getBundleContext().installBundle(location);
        } else {
            bundle.update();
        }
        startIfLicensed(bundle);
        return bundle;
    }

    /** Starts the bundle when its licence lets it run; otherwise it stays installed, and why is kept. */
    private void startIfLicensed(Bundle bundle) throws BundleException {
        try {
            startLicensed(bundle);
        } catch (PluginLicenseMissingException e) {
            log.warn(e.getMessage());
            startupErrors.put(String.valueOf(bundle.getSymbolicName()), e.getMessage());
        }
    }

    /** Starts the bundle when its licence lets it run; otherwise refuses and says why. */
    public void startLicensed(Bundle bundle) throws BundleException {
        LicenseState state = licenseState(bundle);
        if (!state.allowsRunning()) {
            throw new PluginLicenseMissingException("Plugin " + bundle.getSymbolicName() + " is not started: it has no licence");
        }
        startupErrors.remove(String.valueOf(bundle.getSymbolicName()));
        bundle.start();
    }

    public LicenseState licenseState(Bundle bundle) {
        try {
            return licenseService.resolve(descriptor(bundle));
        } catch (InvalidPluginException e) {
            return LicenseState.MISSING;
        }
    }

    private static PluginDescriptor descriptor(Bundle bundle) throws InvalidPluginException {
        return PluginDescriptor.of(bundle.getHeaders()::get);
    }

    /** The framework's own bundle, through which the host exports its packages; null before the start. */
    public synchronized Bundle getHostBundle() {
        return framework;
    }

    /** The installed plugins' bundles (all but the framework's own). */
    public synchronized List<Bundle> getPluginBundles() {
        if (framework == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(framework.getBundleContext().getBundles()).filter(bundle -> bundle.getBundleId() != 0)
                .collect(Collectors.toList());
    }

    @Override
    public Plugin getPlugin(String key) {
        Bundle bundle = getBundle(key);
        if (bundle == null) {
            return null;
        }
        try {
            PluginDescriptor descriptor = descriptor(bundle);
            return new Plugin(key, descriptor, new PluginRequirements(licenseService.resolve(descriptor)), startupErrors.get(key));
        } catch (InvalidPluginException e) {
            return new Plugin(key, null, new PluginRequirements(LicenseState.MISSING), e.getMessage());
        }
    }

    /** Keeps the archive as the plugin's jar in the plugins directory and installs it as the Struts screens do. */
    @Override
    public Plugin installPlugin(File archive) throws InvalidPluginException {
        String key = descriptorReader.readDescriptor(archive).getKey();
        try {
            Path pluginsDirectory = Paths.get(System.getProperty(HomeDirectory.SYSTEM_PROPERTY), PLUGINS_DIRECTORY);
            Files.createDirectories(pluginsDirectory);
            Path target = pluginsDirectory.resolve(key + ".jar").normalize();
            if (!pluginsDirectory.normalize().equals(target.getParent())) {
                throw new InvalidPluginException("Plugin key " + key + " is not a valid file name");
            }
            Path jar = Files.copy(archive.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            PluginManager.getInstance().install(jar.toFile());
        } catch (IOException | BundleException e) {
            throw new InvalidPluginException(e.getMessage());
        }
        return getPlugin(key);
    }

    /** The started framework's bundle of that symbolic name, null when none is installed. */
    public synchronized Bundle getBundle(String symbolicName) {
        if (framework == null) {
            return null;
        }
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        return null;
    }

    @Override
    public boolean isActive(String pluginKey) {
        Bundle bundle = getBundle(pluginKey);
        return bundle != null && bundle.getState() == Bundle.ACTIVE;
    }

    private static List<Path> pluginJars(Path directory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            return files.filter(file -> Files.isRegularFile(file) && file.getFileName().toString().endsWith(".jar"))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** A plugin that needs a licence and has none is not started. */
    public static class PluginLicenseMissingException extends BundleException {

        private static final long serialVersionUID = 1L;

        PluginLicenseMissingException(String message) {
            super(message);
        }
    }

    @PreDestroy
    public synchronized void stopOsgiContainer() throws BundleException, InterruptedException {
        if (framework != null) {
            framework.stop();
            framework.waitForStop(10_000);
            framework = null;
        }
    }
}
