package com.valdador.plugin.framework.web.support;

/**
 * A plugin's page that a user may open from the views' menu or choose as the page shown after signing in: a module
 * the plugins register, listed by its label.
 */
public interface DefaultView {

    String getLabel();
}
