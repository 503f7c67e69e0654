/*
 * Turns the branding JSON held in a system property into a BrandingConfiguration and, for each
 * slot and light or dark variant, decides what the UI should load. An HTTP(S) value is returned
 * HTML-escaped, and an absolute path to an existing regular file becomes an asset-endpoint URL
 * carrying only the slot key and variant key. Anything else falls back to the slot's built-in
 * path. getConfiguredDiskPath applies the same validation to find the actual file behind that
 * endpoint URL. The configuration is re-read and re-parsed on every call, so a changed property
 * takes effect on the next lookup without a restart.
 */
package com.valdador.pwfl.web.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.web.support.branding.BrandingConfiguration;
import com.valdador.pwfl.web.support.branding.BrandingSlot;
import com.valdador.pwfl.web.support.branding.BrandingVariant;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class BrandingConfigurationHelper {

    /**
     * Base of the URLs built in resolvePath; the file path itself never appears in the URL, only
     * "?slot=<json key>&variant=<variant key>".
     */
    public static final String ASSET_ENDPOINT = "/api/branding/asset";

    /**
     * Default-configured mapper owned by this bean; any exception it raises while reading is
     * caught in parse.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public BrandingConfiguration getBrandingConfiguration() {
        // No caching: each resolve call reads the property and parses it again.
        return parse(SystemProperties.getString(DefinedSystemParameter.BRANDING_CONFIGURATION));
    }

    /**
     * A blank value or any parse error gives a fresh empty BrandingConfiguration instead of an
     * exception, so the callers fall through to the built-in paths.
     */
    public BrandingConfiguration parse(String json) {
        if (StringUtils.isBlank(json)) {
            return new BrandingConfiguration();
        }
        try {
            return objectMapper.readValue(json, BrandingConfiguration.class);
        } catch (Exception ex) {
            // The whole raw property value goes into the warning, along with the exception.
            log.warn("Cannot parse BrandingConfiguration from value: {}", json, ex);
            return new BrandingConfiguration();
        }
    }

    public String resolveMenuCollapsedLogo(boolean darkVariant) {
        return resolvePath(getBrandingConfiguration(), BrandingSlot.MENU_COLLAPSED_LOGO, darkVariant);
    }

    public String resolveMenuExpandedLogo(boolean darkVariant) {
        return resolvePath(getBrandingConfiguration(), BrandingSlot.MENU_EXPANDED_LOGO, darkVariant);
    }

    public String resolveLoginLogo(boolean darkVariant) {
        return resolvePath(getBrandingConfiguration(), BrandingSlot.LOGIN_LOGO, darkVariant);
    }

    public String resolveLoginBackground(boolean darkVariant) {
        return resolvePath(getBrandingConfiguration(), BrandingSlot.LOGIN_BACKGROUND, darkVariant);
    }

    /**
     * Returns the escaped URL, the asset endpoint for an existing absolute file,
     * or the built-in path when nothing valid is configured.
     */
    public String resolvePath(BrandingConfiguration config, BrandingSlot slot, boolean darkVariant) {
        // The slot picks its variant holder out of the parsed configuration, and resolve chooses
        // the dark or light string from it.
        BrandingVariant variant = slot.getVariant(config);
        String configured = variant.resolve(darkVariant);
        String validated = validateConfiguredPath(configured);
        // A null result means the value was blank or was a relative path.
        if (validated == null) {
            return slot.getBuiltInPath(darkVariant);
        }
        // URLs are not checked for reachability; they are only passed to the page escaped.
        if (isHttpUrl(validated)) {
            // The URL is HTML-escaped, for example "&" becomes "&amp;".
            return StringEscapeUtils.escapeHtml4(validated);
        }
        // Normalizing removes "." and ".." segments, so "/opt/brand/../brand/logo.png" is checked
        // as "/opt/brand/logo.png"; isRegularFile is false for directories and for missing files.
        Path path = Paths.get(validated).normalize().toAbsolutePath();
        if (!Files.isRegularFile(path)) {
            log.warn("Branding file missing for {} {}: {}", slot, BrandingVariant.keyFor(darkVariant), path);
            return slot.getBuiltInPath(darkVariant);
        }
        // For example, a dark variant gives ASSET_ENDPOINT + "?slot=" + the slot's JSON key +
        // "&variant=" + keyFor(true).
        return ASSET_ENDPOINT + "?slot=" + slot.getJsonKey() + "&variant=" + BrandingVariant.keyFor(darkVariant);
    }

    /**
     * Repeats resolvePath's checks, but returns empty for URLs, blank or relative values and
     * missing files, so a present result is always an existing absolute regular file.
     */
    public Optional<Path> getConfiguredDiskPath(BrandingSlot slot, boolean darkVariant) {
        BrandingConfiguration config = getBrandingConfiguration();
        BrandingVariant variant = slot.getVariant(config);
        String configured = variant.resolve(darkVariant);
        String validated = validateConfiguredPath(configured);
        if (validated == null || isHttpUrl(validated)) {
            return Optional.empty();
        }
        Path path = Paths.get(validated).normalize().toAbsolutePath();
        if (!Files.isRegularFile(path)) {
            return Optional.empty();
        }
        return Optional.of(path);
    }

    /**
     * Returns the trimmed value or null. URLs pass unchanged, and only absolute paths are
     * accepted; a string that is not a valid path makes Paths.get throw InvalidPathException to
     * the caller.
     */
    private String validateConfiguredPath(String configured) {
        if (StringUtils.isBlank(configured)) {
            return null;
        }
        String trimmed = configured.trim();
        if (isHttpUrl(trimmed)) {
            return trimmed;
        }
        Path path = Paths.get(trimmed);
        if (!path.isAbsolute()) {
            log.warn("Relative branding path is not allowed: {}", trimmed);
            return null;
        }
        return trimmed;
    }

    private boolean isHttpUrl(String value) {
        return Strings.CI.startsWith(value, "http://") || Strings.CI.startsWith(value, "https://");
    }
}
