package com.valdador.plugin.framework.config;

/**
 * What a plugin's descriptor says about it ({@code Bundle-Description}, {@code Bundle-Vendor}).
 */
public class PluginDetails {

    private final String description;
    private final String author;

    public PluginDetails(String description, String author) {
        this.description = description;
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }
}
