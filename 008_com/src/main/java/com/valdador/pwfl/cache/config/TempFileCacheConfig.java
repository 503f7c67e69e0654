/*
 * Configuration with no settings, whose builder only creates an empty instance.
 */
package com.valdador.pwfl.cache.config;

/**
 * Configuration for {@link com.valdador.pwfl.cache.PlusWorkflowTempFileCache}.
 */
public class TempFileCacheConfig {
    /**
     * Private, so instances come only through Builder.build().
     */
    private TempFileCacheConfig(Builder builder) {}

    public static class Builder {
        public TempFileCacheConfig build() {
            return new TempFileCacheConfig(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
