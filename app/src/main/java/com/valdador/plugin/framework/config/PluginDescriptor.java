package com.valdador.plugin.framework.config;

import java.util.function.UnaryOperator;

import org.osgi.framework.Constants;

/**
 * A plugin's descriptor: the headers of its bundle's manifest. Its key is the bundle's symbolic name; a plugin
 * whose {@value #LICENSE_HEADER} header is {@value #LICENSE_REQUIRED} runs only under a licence.
 */
public class PluginDescriptor {

    public static final String LICENSE_HEADER = "Plugin-License";
    public static final String LICENSE_REQUIRED = "required";

    private final String key;
    private final String name;
    private final String version;
    private final PluginDetails details;
    private final boolean licenseRequired;

    private PluginDescriptor(String key, String name, String version, PluginDetails details, boolean licenseRequired) {
        this.key = key;
        this.name = name;
        this.version = version;
        this.details = details;
        this.licenseRequired = licenseRequired;
    }

    /** The descriptor of these manifest headers; refused without a symbolic name. */
    public static PluginDescriptor of(UnaryOperator<String> headers) throws InvalidPluginException {
        String symbolicName = headers.apply(Constants.BUNDLE_SYMBOLICNAME);
        if (symbolicName == null || symbolicName.isBlank()) {
            throw new InvalidPluginException("The archive is no plugin bundle (no " + Constants.BUNDLE_SYMBOLICNAME + ")");
        }
        String key = symbolicName.split(";")[0].trim();
        String name = headers.apply(Constants.BUNDLE_NAME);
        String version = headers.apply(Constants.BUNDLE_VERSION);
        return new PluginDescriptor(key, name != null ? name : key, version != null ? version : "0.0.0",
                new PluginDetails(headers.apply(Constants.BUNDLE_DESCRIPTION), headers.apply(Constants.BUNDLE_VENDOR)),
                LICENSE_REQUIRED.equalsIgnoreCase(headers.apply(LICENSE_HEADER)));
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public PluginDetails getDetails() {
        return details;
    }

    public boolean isLicenseRequired() {
        return licenseRequired;
    }
}
