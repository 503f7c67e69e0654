/*
 * Spring service that implements MenuTabCacheCleaner by passing the username straight to
 * MenuTabCache eviction.
 */
package com.valdador.pwfl.util.menuitem;

import com.valdador.pwfl.administration.user.listener.MenuTabCacheCleaner;

import org.springframework.stereotype.Service;

@Service
public class MenuTabCacheCleanerImpl implements MenuTabCacheCleaner {
    @Override
    public void clear(String username) {
        MenuTabCache.clear(username);
    }
}
