/*
 * Reads a BrandingConfiguration from JSON whose slots map variant names (default, dark) to image
 * paths. It then resolves variants through BrandingSlot: a slot found by its JSON key, the dark
 * variant, a slot the JSON lacks and a key spelled with other capitals.
 */
package com.valdador.pwfl.web.support.branding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * The branding configuration as the program reads it from its JSON parameter.
 */
class BrandingSlotTest {

    @Test
    void resolvesTheConfiguredVariantOfASlot() throws Exception {
        BrandingConfiguration configuration = new ObjectMapper().readValue(
                "{\"loginLogo\":{\"default\":\"/branding/login.png\",\"dark\":\" \"},"
                        + "\"menuExpandedLogo\":{\"default\":\"/branding/menu.png\",\"dark\":\"/branding/menu-dark.png\"}}",
                BrandingConfiguration.class);

        BrandingSlot loginLogo = BrandingSlot.fromJsonKey("loginLogo");
        // a blank dark variant falls back to the default one
        assertEquals("/branding/login.png", loginLogo.getVariant(configuration).resolve(true));
        // A dark variant that is not blank is used as it stands.
        assertEquals("/branding/menu-dark.png", BrandingSlot.MENU_EXPANDED_LOGO.getVariant(configuration).resolve(true));
        // A slot the JSON does not mention still yields a variant, and it resolves to null.
        assertNull(BrandingSlot.LOGIN_BACKGROUND.getVariant(configuration).resolve(false));
        // Keys are matched with their exact capitals: LoginLogo is not loginLogo.
        assertNull(BrandingSlot.fromJsonKey("LoginLogo"));
    }
}
