package com.valdador.plugin.framework.web.support;

/**
 * Adds entries to the menus of the web interface.
 */
public interface MenuBuilder {
}
