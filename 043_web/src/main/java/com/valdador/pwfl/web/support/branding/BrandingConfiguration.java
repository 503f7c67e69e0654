package com.valdador.pwfl.web.support.branding;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Branding configuration: the variants configured for each branding slot. A slot without
 * variants is represented by null.
 */
@Getter
@Setter
@NoArgsConstructor
public class BrandingConfiguration {

    /**
     * Each field is read by the BrandingSlot constant with the matching jsonKey, so a new slot
     * needs a field and getter here.
     */
    private BrandingVariant menuCollapsedLogo;
    private BrandingVariant menuExpandedLogo;
    private BrandingVariant loginLogo;
    private BrandingVariant loginBackground;
}
