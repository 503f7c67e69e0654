package com.valdador.plugin.framework.web.support;

/**
 * Where a menu entry leads: a path of the web application.
 */
public interface WebLink {

    String getPath();
}
