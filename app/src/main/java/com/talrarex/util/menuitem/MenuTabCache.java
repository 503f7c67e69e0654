package com.talrarex.util.menuitem;

/**
 * The users' menu cache under the older package name that 012_com's operation panel actions import: the same cache
 * as {@link com.valdador.pwfl.util.menuitem.MenuTabCache}.
 */
public class MenuTabCache extends com.valdador.pwfl.util.menuitem.MenuTabCache {
}
