/*
 * Adds an applications entry to the system section of the module menu, but only while the
 * experimental feature flag is on; otherwise the builder is left untouched. The entry links to
 * /applications.do, the path the applications controller handles. Its label is a localized message
 * resolved through the message source.
 */
package com.valdador.pwfl.applications.menu;

import com.valdador.plugin.framework.support.LocalizedMessage;
import com.valdador.plugin.framework.web.support.MenuBuilder;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.plugin.framework.web.support.ModuleMenuBuilder;
import com.valdador.plugin.framework.web.support.WebLink;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.web.menu.SystemMenuSection;

import java.util.Collections;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class ApplicationsMenuBuilder implements ModuleMenuBuilder {

    /**
     * Checked on each call to menu, not once at construction.
     */
    private final String FEATURE_FLAG = "moduleApplications";

    private final MessageSource messageSource;
    private final Experimental experimental;

    @Override
    public void menu(String keyPrefix, MenuBuilder.Builder builder) {
        // Returning early means no section is requested and no item is added when the flag is off.
        if (!experimental.hasFeature(FEATURE_FLAG)) {
            return;
        }
        // The entry key is the caller's prefix plus ".applications", so a prefix of "main" gives
        // "main.applications".
        builder.section(SystemMenuSection.SYSTEM_MENU_SECTION.getSection())
                .addItem(new MenuEntry(
                        keyPrefix + ".applications",
                        new SimpleWebLink("/applications.do"),
                        new LocalizedMessage(messageSource, "applications.menu.label"),
                        1000,
                        Collections.emptyList()
                ));
    }

    /**
     * Holds a fixed path. The private constructor still lets the enclosing class create it.
     */
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    private static class SimpleWebLink implements WebLink {

        private final String path;

        @Override
        public String getPath() {
            return path;
        }
    }
}
