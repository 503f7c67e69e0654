/*
 * Checks message lookup three ways against the root context of applicationContext.xml: the static
 * MessageHelper, the injected MessageHelperBean and I18N. For an unknown code, getMessage throws
 * NoSuchMessageException, while getOptionalMessage and I18N.getString give back the code itself.
 */
package com.valdador.pwfl.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talrarex.i18n.I18N;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.NoSuchMessageException;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * The program's messages through the root context that the web application starts.
 */
@SpringJUnitWebConfig(locations = "classpath:applicationContext.xml")
class MessageHelperTest {

    @Autowired
    private MessageHelperBean messageHelperBean;

    @Test
    void resolvesTheProgramsMessages() {
        // The argument 7 is filled into the message after the colon.
        assertEquals("Nie znaleziono katalogu: 7", MessageHelper.getMessage("Nie_znaleziono_katalogu", 7));
        // The locale is English, yet the text comes back in Polish as it is defined.
        assertEquals("Uzytkownik nie istnieje: jan", messageHelperBean.getMessage("Uzytkownik_nie_istnieje", Locale.ENGLISH, "jan"));
        assertEquals("Zadanie", new I18N(Locale.ENGLISH).getString("Zadanie"));
    }

    @Test
    void aMissingMessageFailsOrFallsBackToItsCode() {
        assertThrows(NoSuchMessageException.class, () -> MessageHelper.getMessage("No_such_message_h004"));
        assertEquals("No_such_message_h004", MessageHelper.getOptionalMessage("No_such_message_h004"));
        assertEquals("No_such_message_h004", new I18N(Locale.ENGLISH).getString("No_such_message_h004"));
    }
}
