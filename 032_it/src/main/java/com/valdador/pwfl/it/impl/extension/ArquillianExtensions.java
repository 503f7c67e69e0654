/*
 * Arquillian client-side entry point that first copies two optional classpath property files into
 * system properties, then registers archive processors, resource providers and event observers
 * with the ExtensionBuilder. Archive handling is split by service type: plain ArchiveProcessor,
 * PlusWorkflowArchiveProcessor and ClasspathScanningArchiveProcessor, besides Arquillian's own
 * ApplicationArchiveProcessor and AuxiliaryArchiveAppender. Dev mode adds one extra archive
 * processor, while its deployment interceptor is registered either way.
 */
package com.valdador.pwfl.it.impl.extension;

import com.valdador.pwfl.it.extension.devmode.DevMode;
import com.valdador.pwfl.it.extension.general.ArchiveProcessor;
import com.valdador.pwfl.it.extension.general.ClasspathScanningArchiveProcessor;
import com.valdador.pwfl.it.extension.general.PlusWorkflowArchiveProcessor;
import com.valdador.pwfl.it.impl.extension.devmode.DeploymentInterceptor;
import com.valdador.pwfl.it.impl.extension.devmode.DevModeArchiveProcessor;
import com.valdador.pwfl.it.impl.extension.general.DeploymentArchiveProcessor;
import com.valdador.pwfl.it.impl.extension.general.DeploymentResourceArchiveProcessor;
import com.valdador.pwfl.it.impl.extension.general.LicenseLoader;
import com.valdador.pwfl.it.impl.extension.general.TestClassesProvider;
import com.valdador.pwfl.it.impl.extension.general.TestStatusLogger;
import com.valdador.pwfl.it.impl.extension.remote.RemoteServiceAccessorProducer;
import com.valdador.pwfl.it.impl.extension.remote.RemoteServiceAccessorProvider;
import com.valdador.pwfl.it.impl.extension.remote.RemoteServicesArchiveProcessor;
import com.valdador.pwfl.it.impl.extension.shark.TestXpdlPackageProvider;
import com.valdador.pwfl.it.impl.extension.shark.TestXpdlPackageProviderArchiveProcessor;
import com.valdador.pwfl.it.util.PropertiesUtils;

import java.io.IOException;

import org.jboss.arquillian.container.test.spi.client.deployment.ApplicationArchiveProcessor;
import org.jboss.arquillian.container.test.spi.client.deployment.AuxiliaryArchiveAppender;
import org.jboss.arquillian.core.spi.LoadableExtension;
import org.jboss.arquillian.test.spi.enricher.resource.ResourceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class ArquillianExtensions implements LoadableExtension {

    /**
     * Both files are looked up on the classpath and skipped when absent; the local file is read
     * before the default one.
     */
    public static final String DEFAULT_TEST_PROPERTIES = "/config/it.properties";
    public static final String LOCAL_TEST_PROPERTIES = "/config/it-local.properties";

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void register(ExtensionBuilder builder) {
        // Runs first so the system properties from both files are already set before any extension
        // is registered or DevMode.isActive() is asked.
        initSystemProperties();
        registerDevModeExtensions(builder);
        builder.service(ArchiveProcessor.class, ArquillianRemoteExtensionsArchiveProcessor.class);
        builder.service(ApplicationArchiveProcessor.class, DeploymentArchiveProcessor.class);
        // The same class is registered under two Arquillian SPIs, so it takes part both in
        // processing the application archive and in appending auxiliary archives.
        builder.service(AuxiliaryArchiveAppender.class, DeploymentArchiveProcessor.class);
        builder.service(PlusWorkflowArchiveProcessor.class, TestClassesProvider.class);
        // Several classes share the ClasspathScanningArchiveProcessor service type; each is
        // registered by its own call.
        builder.service(ClasspathScanningArchiveProcessor.class, DeploymentResourceArchiveProcessor.class);
        builder.service(ClasspathScanningArchiveProcessor.class, RemoteServicesArchiveProcessor.class);
        builder.observer(RemoteServiceAccessorProducer.class);
        builder.service(ResourceProvider.class, RemoteServiceAccessorProvider.class);
        builder.observer(TestXpdlPackageProvider.class);
        builder.service(ClasspathScanningArchiveProcessor.class, TestXpdlPackageProviderArchiveProcessor.class);
        builder.observer(LicenseLoader.class);
        builder.observer(TestStatusLogger.class);
    }

    private void registerDevModeExtensions(ExtensionBuilder builder) {
        // Observed whether or not dev mode is active, because the interceptor also handles the
        // switch back: with dev mode off it deletes the stored metadata and does a normal undeploy
        // and deploy.
        builder.observer(DeploymentInterceptor.class);
        if (DevMode.isActive())
            builder.service(ArchiveProcessor.class, DevModeArchiveProcessor.class);
    }

    private void initSystemProperties() {
        // Which file wins a key set in both depends on this order together with the false argument
        // passed to PropertiesUtils.loadSystemProperties.
        loadProperties(LOCAL_TEST_PROPERTIES);
        loadProperties(DEFAULT_TEST_PROPERTIES);
    }

    private void loadProperties(String path) {
        Resource resource = new ClassPathResource(path);
        // A missing file is skipped without a message; a read failure is only logged, so
        // registration carries on.
        if (resource.exists()) {
            try {
                PropertiesUtils.loadSystemProperties(resource, false);
            } catch (IOException e) {
                logger.warn("Could not read default properties from resource: {}", resource, e);
            }
        }
    }
}
