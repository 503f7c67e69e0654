package com.valdador.plugin.framework.defaultView;

/**
 * A view a user may choose as the page shown after signing in: its id, name, level and address.
 */
public record DefaultView(String id, String name, int level, String url) {
}
