/*
 * Reads the footer settings stored as a JSON system property, parses them with Jackson into a
 * FooterConfiguration and returns an HTML-escaped copy. If any exception occurs while reading or
 * parsing, it logs a warning and returns one shared default instance that keeps the built-in field
 * values.
 */
package com.valdador.pwfl.web.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringEscapeUtils;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class FooterConfigurationHelper {

    /**
     * One mapper is reused for every call.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Returned as is on failure and never passed through sanitize, so it is the same object on
     * every failing call.
     */
    private final FooterConfiguration defaultConfiguration = new FooterConfiguration();

    public FooterConfiguration getFooterConfiguration() {
        String json = SystemProperties.getString(DefinedSystemParameter.FOOTER_CONFIGURATION);

        try {
            // Jackson builds the object with the default constructor, so keys missing from the
            // JSON keep their field initializer values; for example, a value holding only
            // newsHidden still gets the default URL and contact.
            FooterConfiguration configuration = objectMapper.readValue(json, FooterConfiguration.class);
            return sanitize(configuration);
        } catch (Exception ex) {
            // The raw property value is logged next to the exception so the faulty value can be
            // seen.
            log.warn("Cannot parse FooterConfiguration from value: {}", json, ex);
        }
        // Reached only through the catch block, because the try block always returns.
        return defaultConfiguration;
    }

    /**
     * Copies the values into a new object with HTML-escaped strings, so "<b>" becomes "&lt;b&gt;".
     * Null strings stay null, and newsHidden is copied unchanged.
     */
    FooterConfiguration sanitize(FooterConfiguration configuration) {
        FooterConfiguration sanitized = new FooterConfiguration();
        sanitized.setUrlName(StringEscapeUtils.escapeHtml4(configuration.getUrlName()));
        sanitized.setUrlValue(StringEscapeUtils.escapeHtml4(configuration.getUrlValue()));
        sanitized.setContact(StringEscapeUtils.escapeHtml4(configuration.getContact()));
        sanitized.setNewsHidden(configuration.isNewsHidden());
        return sanitized;
    }

    /**
     * Mutable bean filled by Jackson through its setters, and its field initializers act as the
     * footer defaults.
     */
    public static class FooterConfiguration {

        private String urlName = "www.footer-vendor.example";
        private String urlValue = "https://www.footer-vendor.example";
        private String contact = "https://www.footer-vendor.example/kontakt";
        private boolean newsHidden = false;

        public String getUrlName() {
            return urlName;
        }

        public String getUrlValue() {
            return urlValue;
        }

        public String getContact() {
            return contact;
        }

        public boolean isNewsHidden() {
            return newsHidden;
        }

        public void setUrlName(String urlName) {
            this.urlName = urlName;
        }

        public void setUrlValue(String urlValue) {
            this.urlValue = urlValue;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setNewsHidden(boolean newsHidden) {
            this.newsHidden = newsHidden;
        }
    }
}
