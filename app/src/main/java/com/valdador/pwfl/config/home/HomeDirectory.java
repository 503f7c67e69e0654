package com.valdador.pwfl.config.home;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;

/**
 * The PlusWorkflow home directory: the folder whose {@code config} subfolder holds the settings the
 * startup reads. It is set by the system property {@code plusworkflow.home}, the environment variable
 * {@code PLUSWORKFLOW_HOME} or the context parameter {@code plusworkflow.home}, looked up in that order.
 * When none is set, the web application's {@code WEB-INF} folder stands in (legacy working mode).
 */
public class HomeDirectory {

    public static final String SYSTEM_PROPERTY = "plusworkflow.home";
    public static final String ENVIRONMENT_VARIABLE = "PLUSWORKFLOW_HOME";
    public static final String CONTEXT_PARAMETER = "plusworkflow.home";

    private final Path location;
    private final boolean explicitlySet;

    public HomeDirectory(Path location, boolean explicitlySet) {
        this.location = location.toAbsolutePath().normalize();
        this.explicitlySet = explicitlySet;
    }

    public static HomeDirectoryResult resolve(ServletContext servletContext) {
        String value = System.getProperty(SYSTEM_PROPERTY);
        if (isSet(value)) {
            return explicit(value, HomeDirectoryResult.Strategy.SYSTEM_PROPERTY);
        }
        value = System.getenv(ENVIRONMENT_VARIABLE);
        if (isSet(value)) {
            return explicit(value, HomeDirectoryResult.Strategy.ENVIRONMENT_VARIABLE);
        }
        value = servletContext.getInitParameter(CONTEXT_PARAMETER);
        if (isSet(value)) {
            return explicit(value, HomeDirectoryResult.Strategy.CONTEXT_PARAMETER);
        }
        String webInf = servletContext.getRealPath("/WEB-INF");
        return new HomeDirectoryResult(new HomeDirectory(Paths.get(webInf != null ? webInf : "."), false),
                HomeDirectoryResult.Strategy.LEGACY);
    }

    private static boolean isSet(String value) {
        return value != null && !value.isBlank();
    }

    private static HomeDirectoryResult explicit(String value, HomeDirectoryResult.Strategy strategy) {
        return new HomeDirectoryResult(new HomeDirectory(Paths.get(value.trim()), true), strategy);
    }

    public boolean isExplicitlySet() {
        return explicitlySet;
    }

    public Path getLocation() {
        return location;
    }

    /**
     * @param relativePath path inside the home directory, e.g. {@code config/PlusWorkflow.conf}
     */
    public Path path(String relativePath) {
        return location.resolve(relativePath);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
