/*
 * Extends Spring's reloadable message source so values in each loaded properties file get
 * apostrophes doubled when they hold a "{0" placeholder.
 */
package com.valdador.pwfl.i18n;

import java.io.IOException;
import java.util.Properties;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;

public class PWReloadableReosurceBundleMessageSource extends ReloadableResourceBundleMessageSource {

    @Override
    protected Properties loadProperties(Resource resource, String filename) throws IOException {
        Properties props = super.loadProperties(resource, filename);
        // Messages with arguments go through MessageFormat, which needs single quotes doubled
        props.forEach((k,v) -> {
            // "Don't {0}" becomes "Don''t {0}", but "Don't" or a value using only {1} is left
            // unchanged.
            if (v.toString().contains("'") && v.toString().contains("{0"))
                props.put(k, v.toString().replace("'", "''"));
        });
        return props;
    }
}
