package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.it.extension.devmode.ContainerDevMode;
import com.valdador.pwfl.it.extension.general.DeploymentResource;

import org.springframework.core.io.ClassPathResource;

/**
 * Class path resource loaded with the test class loader provided by
 * {@link ContainerDevMode#getTestClassLoader()}.
 */
@DeploymentResource
public class TestCaseResource extends ClassPathResource {

    public TestCaseResource(String path) {
        // The path resolves through the test class loader, taken at construction, not the thread
        // context loader.
        super(path, ContainerDevMode.getTestClassLoader());
    }

}
