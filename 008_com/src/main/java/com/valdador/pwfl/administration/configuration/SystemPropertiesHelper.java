package com.valdador.pwfl.administration.configuration;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemPropertiesHelper {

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

}
