package com.valdador.pwfl.web.support.branding;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * Per-slot variants: a default value and an optional dark-theme value.
 */
@Getter
@Setter
@NoArgsConstructor
public class BrandingVariant {

    public static final String KEY_DEFAULT = "default";
    public static final String KEY_DARK = "dark";

    /**
     * The JSON key is "default", but that is a Java keyword and cannot be a field name, hence the
     * explicit mapping.
     */
    @JsonProperty(KEY_DEFAULT)
    private String defaultValue;

    /**
     * This is serialized as "dark" through its getter name, which must stay equal to KEY_DARK.
     */
    private String dark;

    /**
     * Returns the {@code dark} value when the dark variant is requested and it is not blank;
     * otherwise returns the {@code default} value.
     */
    @JsonIgnore
    public String resolve(boolean darkVariant) {
        // A blank dark value counts as unset and falls back to the default. The default itself is
        // returned even when it is null or blank.
        if (darkVariant && StringUtils.isNotBlank(dark)) {
            return dark;
        }
        return defaultValue;
    }

    /** Maps the dark-variant flag to the stored variant key. */
    @JsonIgnore
    public static String keyFor(boolean darkVariant) {
        return darkVariant ? KEY_DARK : KEY_DEFAULT;
    }

    /** Whether the key is one of the known variant keys. */
    public static boolean isKnownKey(String variantKey) {
        // The check is case-sensitive, and a null key is never known.
        return KEY_DEFAULT.equals(variantKey) || KEY_DARK.equals(variantKey);
    }

    /** Whether the key addresses the dark-theme variant. */
    public static boolean isDarkKey(String variantKey) {
        return KEY_DARK.equals(variantKey);
    }

    /**
     * Returns a new instance on every call, with both values null.
     */
    public static BrandingVariant empty() {
        return new BrandingVariant();
    }
}
