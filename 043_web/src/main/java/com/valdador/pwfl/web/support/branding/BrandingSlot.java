package com.valdador.pwfl.web.support.branding;

import java.util.function.Function;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * The four branding slots: which JSON key they map to, their built-in defaults, and how to pull
 * their variants out of a {@link BrandingConfiguration}.
 */
public enum BrandingSlot {

    /**
     * The collapsed logo uses the same built-in image for both themes.
     */
    MENU_COLLAPSED_LOGO("menuCollapsedLogo",
            "/resources/images/plusworkflow_logo.png",
            "/resources/images/plusworkflow_logo.png",
            BrandingConfiguration::getMenuCollapsedLogo),
    MENU_EXPANDED_LOGO("menuExpandedLogo",
            "/resources/images/plusworkflow_color_crop.png",
            "/resources/images/plusworkflow_dark_crop.png",
            BrandingConfiguration::getMenuExpandedLogo),
    LOGIN_LOGO("loginLogo",
            "/resources/images/plusworkflow_color_full.png",
            "/resources/images/plusworkflow_dark_full.png",
            BrandingConfiguration::getLoginLogo),
    /**
     * With both built-ins null, getBuiltInPath returns null for either theme, and callers must not
     * treat it as a path.
     */
    LOGIN_BACKGROUND("loginBackground",
            null, // no built-in background
            null,
            BrandingConfiguration::getLoginBackground);

    /** JSON key of this slot in the branding configuration. */
    @Getter
    private final String jsonKey;

    /** Built-in default-theme asset path, or null if the slot has no built-in. */
    private final String builtInDefault;

    /** Built-in dark-theme asset path, or null if the slot has no built-in. */
    private final String builtInDark;

    private final Function<BrandingConfiguration, BrandingVariant> extractor;

    BrandingSlot(String jsonKey, String builtInDefault, String builtInDark,
                 Function<BrandingConfiguration, BrandingVariant> extractor) {
        this.jsonKey = jsonKey;
        this.builtInDefault = builtInDefault;
        this.builtInDark = builtInDark;
        this.extractor = extractor;
    }

    /**
     * Never returns null. An unset slot yields an empty variant whose resolve returns null, so
     * callers still have to handle a missing value. A null configuration throws
     * NullPointerException from the getter reference.
     */
    public BrandingVariant getVariant(BrandingConfiguration configuration) {
        BrandingVariant variant = extractor.apply(configuration);
        return variant != null ? variant : BrandingVariant.empty();
    }

    /** Built-in resource path for a variant, or null if the slot has no built-in for it. */
    public String getBuiltInPath(boolean darkVariant) {
        return darkVariant ? builtInDark : builtInDefault;
    }

    /**
     * Resolves a jsonKey back to its slot, or null for a blank or unknown key.
     */
    public static BrandingSlot fromJsonKey(String jsonKey) {
        if (StringUtils.isBlank(jsonKey)) {
            return null;
        }
        for (BrandingSlot slot : values()) {
            // Matching is exact and case-sensitive. A key with surrounding spaces is not blank,
            // but it matches nothing and returns null.
            if (slot.jsonKey.equals(jsonKey)) {
                return slot;
            }
        }
        return null;
    }
}
