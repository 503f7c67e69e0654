package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.stereotype.Component;

import ro.isdc.wro.model.resource.locator.UriLocator;

/**
 * Reads an injected script from the URL of its resource (a file, a jar's entry, a plugin bundle's
 * entry).
 */
@Component
class UrlUriLocator implements UriLocator {

    @Override
    public boolean accept(String uri) {
        try {
            new URL(uri);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public InputStream locate(String uri) throws IOException {
        return new URL(uri).openStream();
    }
}
