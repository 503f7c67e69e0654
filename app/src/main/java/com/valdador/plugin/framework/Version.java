package com.valdador.plugin.framework;

/**
 * A plugin's version, as its bundle's {@code Bundle-Version} gives it.
 */
public record Version(org.osgi.framework.Version osgi) {

    public static Version of(String version) {
        return new Version(org.osgi.framework.Version.parseVersion(version));
    }

    @Override
    public String toString() {
        return osgi.toString();
    }
}
