package com.valdador.pwfl.plugin.modules;

/**
 * A plugin module: an address prefix reachable without signing in.
 */
public interface UnauthorizedUrl {

    String getUnauthorizedUrl();
}
