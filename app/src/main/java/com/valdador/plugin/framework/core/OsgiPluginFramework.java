package com.valdador.plugin.framework.core;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleKey;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginFramework;
import com.valdador.pwfl.config.home.HomeDirectory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.springframework.stereotype.Component;

/**
 * The OSGi container the plugins run in. Its cache lies in {@code plugins/cache} of the home
 * directory (system property {@code plusworkflow.home}); every plugin bundle ({@code *.jar}) in {@code plugins} is installed and started with it.
 */
@Slf4j
@Component
public class OsgiPluginFramework implements PluginFramework {

    public static final String PLUGINS_DIRECTORY = "plugins";

    private Framework framework;

    public synchronized void startOsgiContainer() throws BundleException, IOException {
        if (framework != null) {
            return;
        }
        Path pluginsDirectory = Paths.get(System.getProperty(HomeDirectory.SYSTEM_PROPERTY), PLUGINS_DIRECTORY);
        Files.createDirectories(pluginsDirectory);
        Map<String, String> configuration = new HashMap<>();
        configuration.put(Constants.FRAMEWORK_STORAGE, pluginsDirectory.resolve("cache").toString());
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class, getClass().getClassLoader())
                .iterator().next();
        Framework started = factory.newFramework(configuration);
        started.start();
        framework = started;

        List<Bundle> plugins = new ArrayList<>();
        for (Path jar : pluginJars(pluginsDirectory)) {
            plugins.add(started.getBundleContext().installBundle(jar.toUri().toString()));
        }
        for (Bundle plugin : plugins) {
            plugin.start();
        }
        log.info("Plugin framework started with {} plugin(s) from [{}]", plugins.size(), pluginsDirectory);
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

    /** Installs the bundle of that jar (or updates the one installed from it) and starts it. */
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
        bundle.start();
        return bundle;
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

    @PreDestroy
    public synchronized void stopOsgiContainer() throws BundleException, InterruptedException {
        if (framework != null) {
            framework.stop();
            framework.waitForStop(10_000);
            framework = null;
        }
    }
}
