/*
 * Installs, in the container, the XPDL packages that a test class lists in its @WithXpdlPackage
 * annotation before the class runs, and closes them again after it. loadTestPackages handles
 * BeforeClass. It acquires the remote package service through the injected accessor, loads each
 * listed path and records the package id that comes back. closeTestPackages handles AfterClass and
 * closes every recorded id. testCasePackages is the only state the two handlers share, so ids from
 * one class stay recorded until the AfterClass that follows.
 */
package com.valdador.pwfl.it.impl.extension.shark;

import com.valdador.pwfl.it.extension.remote.RemoteServiceAccessor;
import com.valdador.pwfl.it.extension.shark.WithXpdlPackage;

import java.util.HashSet;
import java.util.Set;

import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.core.api.annotation.Observes;
import org.jboss.arquillian.test.spi.event.suite.AfterClass;
import org.jboss.arquillian.test.spi.event.suite.BeforeClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestXpdlPackageProvider {
    
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Inject
    private Instance<RemoteServiceAccessor> remoteServiceAccessor;

    /**
     * Holds the ids returned by the remote loadPackage. Because it is a set, an id returned twice
     * is closed only once.
     */
    private Set<String> testCasePackages = new HashSet<String>();

    /**
     * In Arquillian, observers with higher precedence run first, so this runs after BeforeClass
     * observers at the default precedence of 0.
     */
    public void loadTestPackages(@Observes(precedence=-10) BeforeClass beforeClass) {
        Class<?> testClass = beforeClass.getTestClass().getJavaClass();
        WithXpdlPackage annotation = testClass.getAnnotation(WithXpdlPackage.class);
        if (annotation != null) {
            logger.debug("Found @WithXpdlPackage annotation on test class {}", testClass.getName());
            TestXpdlPackageProviderService service = getRemoteService();
            for (String packagePath : annotation.value()) {
                try {
                    logger.debug("Installing XPDL package from container {}", packagePath);
                    // If a later path fails, the ids already added stay in the set, so
                    // closeTestPackages can still close them.
                    String packageId = service.loadPackage(packagePath);
                    testCasePackages.add(packageId);
                } catch (Exception e) {
                    // Wraps any failure with the failing path and the test class name, which stops
                    // the loop at the first bad path.
                    throw new RuntimeException("Could not load package [" + packagePath + "] for test class [" + testClass.getName() + "]", e);
                }
            }
        }
    }
    
    public void closeTestPackages(@Observes(precedence=10) AfterClass afterClass) {
        // Avoids acquiring the remote service when the class loaded nothing, for example when it
        // has no annotation.
        if (testCasePackages.isEmpty()) {
            return;
        }
        try {
            TestXpdlPackageProviderService service = getRemoteService();
            for (String packageId : testCasePackages) {
                try {
                    service.closePackage(packageId);
                } catch (Exception e) {
                    // The first failing close ends the loop, and the ids after it are not closed
                    // in this call.
                    throw new RuntimeException("Could not remove package with id [" + packageId + "] for test class [" + afterClass.getTestClass().getName() + "]", e);
                }
            }
        } finally {
            // Runs in finally, so the next test class starts with an empty set even when a close
            // throws.
            testCasePackages.clear();
        }
    }

    /**
     * Acquires the service from the accessor's current value on every call rather than caching it.
     */
    private TestXpdlPackageProviderService getRemoteService() {
        return remoteServiceAccessor.get().acquireService(TestXpdlPackageProviderService.class);
    }
}
