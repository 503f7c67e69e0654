package com.valdador.plugin.framework.web.support;

import com.valdador.plugin.framework.support.LocalizedMessage;

import java.util.List;

/**
 * An entry of a menu: its key, where it leads, its label in the user's language, its order among
 * the entries and its sub-entries.
 */
public class MenuEntry {

    private final String key;
    private final WebLink link;
    private final LocalizedMessage label;
    private final int order;
    private final List<MenuEntry> children;

    public MenuEntry(String key, WebLink link, LocalizedMessage label, int order, List<MenuEntry> children) {
        this.key = key;
        this.link = link;
        this.label = label;
        this.order = order;
        this.children = children;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label == null ? key : label.getMessage();
    }

    public String getLinkPath() {
        return link == null ? null : link.getPath();
    }

    public int getOrder() {
        return order;
    }

    public List<MenuEntry> getChildren() {
        return children;
    }

    /** Whether the entry is shown in the current context; an entry without a condition always is. */
    public boolean meetsCondition() {
        return true;
    }
}
