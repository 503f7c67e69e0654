/*
 * Gathers the system dashboards the program declares as beans and the ones plugins expose as
 * modules. It keeps those a given user may see and caches that list per user name. Lookups by
 * dashboard id and by gadget id both search this list, so they only find what is visible to the
 * user.
 */
package com.valdador.pwfl.dashboard.internal;

import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.SystemDashboardService;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.pwfl.administration.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The dashboards the system provides: the SystemDashboard beans of the program and the
 * SystemDashboard modules of the started plugins; a user sees those visible to the user (a process
 * dashboard to those who may view its processes).
 */
@Service
public class SystemDashboardServiceImpl implements SystemDashboardService {

    /**
     * Optional: with no SystemDashboard beans, the field keeps its empty list.
     */
    @Autowired(required = false)
    private List<SystemDashboard> dashboards = new ArrayList<>();

    @Autowired
    private ModuleAccessor moduleAccessor;

    @Autowired
    private UserSystemDashboardCache cache;

    @Override
    public List<SystemDashboard> getSystemDashboardsForUser(User user) {
        // The list is built by this supplier and handed to the cache under the user name.
        return cache.get(user.getUserName(), () -> {
            List<SystemDashboard> all = new ArrayList<>(dashboards);
            moduleAccessor.getModules(SystemDashboard.class).stream().map(Module::getObject).forEach(all::add);
            return all.stream().filter(dashboard -> dashboard.isVisibleFor(user)).toList();
        });
    }

    @Override
    public SystemDashboard getSystemDashboardForUser(String id, User user) {
        return getSystemDashboardsForUser(user).stream().filter(dashboard -> dashboard.getId().equals(id)).findFirst()
                .orElse(null);
    }

    @Override
    public Optional<Gadget> findGadgetForUser(User user, String gadgetId) {
        return getSystemDashboardsForUser(user).stream()
                .flatMap(dashboard -> Arrays.stream(dashboard.getGadgets()))
                .filter(gadget -> String.valueOf(gadget.getId()).equals(gadgetId))
                .findFirst();
    }
}
