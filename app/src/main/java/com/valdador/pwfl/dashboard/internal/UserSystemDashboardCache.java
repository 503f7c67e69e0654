package com.valdador.pwfl.dashboard.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * The system dashboards each user sees, kept until they may change (packages loaded, rights
 * changed).
 */
@Component
public class UserSystemDashboardCache {

    private final Map<String, List<SystemDashboard>> dashboards = new ConcurrentHashMap<>();

    public List<SystemDashboard> get(String userName, Supplier<List<SystemDashboard>> loader) {
        return dashboards.computeIfAbsent(userName, key -> loader.get());
    }

    public void invalidateAll() {
        dashboards.clear();
    }
}
