/*
 * Checks how I18NCustom looks texts up in a bundle that provideBundleFunction builds for the
 * requested locale.
 */
package com.talrarex.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class I18NCustomTest {

    @Test
    void looksCustomTextsUpUnderTheirPropertiesKey() {
        I18NCustom.provideBundleFunction(locale -> new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[][] {{"Save_file_now", "Zapisz plik teraz (" + locale + ")"}};
            }
        });
        I18NCustom custom = new I18NCustom(Locale.ENGLISH);

        // The text with extra spaces and a colon is expected to be found under the key
        // Save_file_now. The bundle built for Locale.ENGLISH shows "en".
        assertEquals("Zapisz plik teraz (en)", custom.getString(" Save file:  now"));
        assertEquals("Other text", custom.getString("Other text"));
        // getString falls back to the text itself when the key is missing. tryGetString throws
        // instead.
        assertThrows(MissingResourceException.class, () -> custom.tryGetString("Other text"));
    }
}
