package com.talrarex.i18n;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads a bundle from the UTF-8 files "baseName.i18n" and "baseName_xx.i18n" of a directory,
 * e.g. xpdlMessages_en.i18n. On a single node a loaded bundle stays until AbstractI18N.refresh;
 * when nodes share the directory (TTL_FOR_DISTRIBUTED_ENABLED), a bundle is checked again after
 * TTL_FOR_DISTRIBUTED_MILLIS and reloaded when its file has changed.
 */
public class CustomControlI18N extends ResourceBundle.Control {

    public static boolean TTL_FOR_DISTRIBUTED_ENABLED = false;

    public static final long TTL_FOR_DISTRIBUTED_MILLIS = 60_000L;

    private static final String EXTENSION = "i18n";

    private final String path;

    public CustomControlI18N(String path) {
        this.path = path;
    }

    @Override
    public List<String> getFormats(String baseName) {
        return FORMAT_PROPERTIES;
    }

    @Override
    public Locale getFallbackLocale(String baseName, Locale locale) {
        // a locale without a file of its own gets the base file, not the server's locale
        return null;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IOException {
        File file = getFile(baseName, locale);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new PropertyResourceBundle(reader);
        }
    }

    @Override
    public long getTimeToLive(String baseName, Locale locale) {
        return TTL_FOR_DISTRIBUTED_ENABLED ? TTL_FOR_DISTRIBUTED_MILLIS : TTL_NO_EXPIRATION_CONTROL;
    }

    @Override
    public boolean needsReload(String baseName, Locale locale, String format, ClassLoader loader, ResourceBundle bundle,
            long loadTime) {
        File file = getFile(baseName, locale);
        return !file.isFile() || file.lastModified() >= loadTime;
    }

    private File getFile(String baseName, Locale locale) {
        return new File(path, toResourceName(toBundleName(baseName, locale), EXTENSION));
    }
}
