package com.valdador.pwfl.web.ui;

import ro.isdc.wro.config.Context;

/**
 * Whether the scripts of a fragment are asked for in debug mode: the request that WebScriptsFilter
 * serves carries the parameter {@code debug} (WebScripts.Link adds it). Such a request gets the
 * scripts as written, neither cached nor minimized.
 */
final class DebugMode {

    static final String PARAMETER = "debug";

    private DebugMode() {
    }

    static boolean isDebug() {
        return Context.isContextSet() && Context.get().getRequest() != null
                && Context.get().getRequest().getParameter(PARAMETER) != null;
    }
}
