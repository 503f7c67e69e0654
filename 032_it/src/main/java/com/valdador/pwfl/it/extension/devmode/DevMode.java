/*
 * Detects the dev test mode from a system property and owns a temp directory under target, created
 * when the class is first initialised.
 */
package com.valdador.pwfl.it.extension.devmode;

import com.valdador.pwfl.it.util.PropertiesUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public abstract class DevMode {

    public static final String MODE_PROPERTY = "it.mode";
    public static final String DEVMODE = "dev";

    public static final File TEMP = new File("target/devmode-temp");

    static {
        // Failing to create the directory aborts class initialisation, so every later use of
        // DevMode fails as well.
        if (!TEMP.exists() && !TEMP.mkdirs()) {
            throw new IllegalStateException("Could not init temp directory [" + TEMP.getAbsolutePath() + "]");
        }
    }

    public static boolean isActive() {
        return PropertiesUtils.systemPropertyEquals(MODE_PROPERTY, DEVMODE);
    }

    public static void cleanTempDirectory() throws IOException {
        // Deletes everything inside the directory but keeps the directory itself.
        FileUtils.cleanDirectory(DevMode.TEMP);
    }

}
