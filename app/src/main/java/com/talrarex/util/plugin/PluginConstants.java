package com.talrarex.util.plugin;

import com.valdador.plugin.framework.core.OsgiPluginFramework;
import com.valdador.pwfl.config.home.HomeDirectory;

import java.io.File;

public final class PluginConstants {

    /** The plugins' jars: the plugins folder of the home directory, whose bundles the plugin framework starts. */
    public static final File LIBRARIES_DIR = new File(System.getProperty(HomeDirectory.SYSTEM_PROPERTY),
            OsgiPluginFramework.PLUGINS_DIRECTORY);

    /** The manifest header naming the plugin's page, which is opened under /plugins/&lt;id&gt;/. */
    public static final String ENTRY_FILE_HEADER = "Entry-File";

    private PluginConstants() {
    }
}
