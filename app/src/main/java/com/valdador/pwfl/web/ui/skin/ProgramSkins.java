package com.valdador.pwfl.web.ui.skin;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * The program's skins a user chooses in the appearance settings, the first the default.
 */
@Configuration
public class ProgramSkins {

    @Bean
    @Order(1)
    Skin blueSkin() {
        return () -> "pwfl-blue";
    }

    @Bean
    @Order(2)
    Skin darkSkin() {
        return () -> "pwfl-dark";
    }

    @Bean
    @Order(3)
    Skin highContrastSkin() {
        return () -> "pwfl-high-contrast";
    }
}
