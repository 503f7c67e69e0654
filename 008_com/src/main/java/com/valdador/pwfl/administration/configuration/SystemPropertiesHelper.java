package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemPropertiesHelper implements SupportedLanguagesProvider {

    private String httpLinkParameter;

    @Autowired
    private SystemPropertiesBean systemPropertiesBean;

    @PostConstruct
    private void init() {
        // Read once at startup, so later property changes are not seen.
        this.httpLinkParameter = systemPropertiesBean.getString(DefinedSystemParameter.HTTPLINK);
    }

    public String prepareHttpLinkParameter() {
        return httpLinkParameter.endsWith("/") ? httpLinkParameter.replaceAll("/+$", "") : httpLinkParameter;
    }

    @Override
    public String getSupportedLocalesParam() {
        return systemPropertiesBean.getString(DefinedSystemParameter.SUPPORTED_LANGUAGES);
    }

}
