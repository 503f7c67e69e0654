package com.valdador.pwfl.component;

import java.util.Set;

/**
 * Implementation of this interface is used to discover java classes that
 * represents workflow components.
 */
public interface ComponentDiscovery {

    /**
     * Scans source for components and returns set of classes (not instances!).
     *
     * @return set of java classes representing components
     */
    Set<Class<?>> discoverComponentsClasses();

}
