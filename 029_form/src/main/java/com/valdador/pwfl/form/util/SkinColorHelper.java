/*
 * Chooses a color for the active skin. The current skin comes from the user's dark or
 * high-contrast setting, which a skinOverride request parameter can override. The color list is
 * then searched for an entry with that skin's setting name, falling back to the default color.
 * Dark is checked before high contrast, so dark wins when both are active. In simulation neither
 * skin is active, so the default color is returned.
 */
package com.valdador.pwfl.form.util;

import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.form.template.SkinColor;
import com.valdador.pwfl.form.util.object.Color;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

@Component
public class SkinColorHelper {

    /**
     * Names matched against SkinColor.getSkinName(); these differ from the skin ids accepted by
     * the override parameter below.
     */
    public static final String DARK_SKIN_SETTING_NAME = "dark";
    public static final String HIGH_CONTRAST_SKIN_SETTING_NAME = "high_contrast";
    private static final String SKIN_OVERRIDE_PARAM = "skinOverride";
    private static final String DARK_SKIN = "pwfl_dark";
    private static final String DARK_SKIN_COMPACT = "pwfl_dark_compact";
    private static final String HIGH_CONTRAST_SKIN = "pwfl_high_contrast";
    private static final String HIGH_CONTRAST_SKIN_COMPACT = "pwfl_high_contrast_compact";

    /**
     * Optional injection, but the skin checks call it unconditionally outside simulation, so there
     * it must be present.
     */
    @Autowired(required = false)
    private UserSettingsService userSettingsService;

    /**
     * Returns the default color when the list is null or empty, when no special skin is active, or
     * when no entry names the active skin.
     */
    public Color buildColorForSkin(String defaultColor, List<SkinColor> skinColors) {
        if (CollectionUtils.isEmpty(skinColors)) {
            return new Color(defaultColor);
        }

        String skinName = getCurrentSkinName();
        if (skinName != null) {
            return getColorForSkin(defaultColor, skinColors, skinName);
        }
        return new Color(defaultColor);
    }

    public boolean isHighContrastSkin() {
        if (SimulationUtils.isInSimulation()) {
            return false;
        }

        return isSkinActive(HIGH_CONTRAST_SKIN, HIGH_CONTRAST_SKIN_COMPACT,
                            userSettingsService.isHighContrastSkin(getLoggedUserName()));
    }

    public boolean isDarkSkin() {
        if (SimulationUtils.isInSimulation()) {
            return false;
        }

        return isSkinActive(DARK_SKIN, DARK_SKIN_COMPACT,
                            userSettingsService.isDarkSkin(getLoggedUserName()));
    }

    private String getCurrentSkinName() {
        if (isDarkSkin()) {
            return DARK_SKIN_SETTING_NAME;
        } else if (isHighContrastSkin()) {
            return HIGH_CONTRAST_SKIN_SETTING_NAME;
        }
        return null;
    }

    /**
     * The first entry whose skin name equals skinName wins, so later duplicates are ignored.
     */
    private Color getColorForSkin(String defaultColor, List<SkinColor> skinColors, String skinName) {
        return skinColors.stream()
                .filter(skinColor -> skinName.equals(skinColor.getSkinName()))
                .findFirst()
                .map(skinColor -> new Color(skinColor.getColor()))
                .orElse(new Color(defaultColor));
    }

    /**
     * Without an override, the user setting decides. With an override, the result reduces to
     * whether it names this skin or its compact variant, whatever the user setting. For example,
     * "pwfl_dark_compact" makes dark active for a user who has it off, and turns high contrast off
     * for a user who has it on.
     */
    private boolean isSkinActive(String skinName, String skinCompactName, boolean isUserSetting) {
        String skinOverride = getSkinOverride();
        if (StringUtils.isBlank(skinOverride)) {
            return isUserSetting;
        } else {
            boolean isSkinOverridden = skinOverride.equals(skinName) || skinOverride.equals(skinCompactName);
            boolean isOtherSkinOverridden = !isSkinOverridden;
            return (isUserSetting && !isOtherSkinOverridden || !isUserSetting && isSkinOverridden);
        }
    }

    /**
     * Needs an active request context whose "request" attribute is an HttpServletRequestWrapper;
     * the parameter is null when absent.
     */
    private String getSkinOverride() {
        return ((HttpServletRequestWrapper) RequestContextHolder
                .getRequestAttributes()
                .resolveReference("request"))
                .getParameter(SKIN_OVERRIDE_PARAM);
    }

    private String getLoggedUserName() {
        return SessionUtils.getLoggedUserName();
    }
}
