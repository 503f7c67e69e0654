package com.talrarex.database.plugin;

/**
 * An installed plugin as the program keeps it (table pm_plugins): its id (the bundle's symbolic name), its name and
 * the file of its page, which {@code PluginAction} opens under /plugins/&lt;id&gt;/.
 */
public class PluginConfiguration {

    private final String id;
    private final String name;
    private final String entryFileName;

    public PluginConfiguration(String id, String name, String entryFileName) {
        this.id = id;
        this.name = name;
        this.entryFileName = entryFileName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEntryFileName() {
        return entryFileName;
    }
}
