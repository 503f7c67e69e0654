package com.talrarex.listener.util;

/**
 * Reads parameter names from the debug information of classes compiled without
 * {@code -parameters}; added to Spring's default discoverer at startup.
 */
@SuppressWarnings("deprecation")
public class LocalVariableTableParameterNameDiscoverer
        extends org.springframework.core.LocalVariableTableParameterNameDiscoverer {
}
