/*
 * Registers the application fragments manager as the WebFragmentsManager bean and hands it every
 * ModuleMenuBuilder bean as a list.
 */
package com.valdador.pwfl.web.menu;

import com.valdador.plugin.framework.web.WebFragmentsManager;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class WebFragmentsManagerConfig {

    /**
     * Primary makes this bean win when other WebFragmentsManager beans are also present.
     */
    @Primary
    @Bean
    public WebFragmentsManager webFragmentsManager(List<ModuleMenuBuilder> builders) {
        return new ApplicationWebFragmentsManager(builders);
    }

}
