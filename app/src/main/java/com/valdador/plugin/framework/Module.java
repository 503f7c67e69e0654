package com.valdador.plugin.framework;

/**
 * What a plugin contributes under a module type: an OSGi service of that type, registered by the
 * plugin's bundle with the service property {@value #KEY_PROPERTY} naming the module.
 */
public class Module<T> {

    public static final String KEY_PROPERTY = "module.key";

    private final Plugin plugin;
    private final ModuleKey key;
    private final T object;

    public Module(Plugin plugin, ModuleKey key, T object) {
        this.plugin = plugin;
        this.key = key;
        this.object = object;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ModuleKey getKey() {
        return key;
    }

    public T getObject() {
        return object;
    }
}
