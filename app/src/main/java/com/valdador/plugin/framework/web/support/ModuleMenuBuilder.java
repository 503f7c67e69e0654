package com.valdador.plugin.framework.web.support;

/**
 * A module's builder of menu entries, as the plugin framework names it: the program's
 * ModuleMenuBuilder, which the web fragments manager runs.
 */
public interface ModuleMenuBuilder extends com.valdador.pwfl.web.menu.ModuleMenuBuilder {
}
