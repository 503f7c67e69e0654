/*
 * Turns a block of key=value lines from an extended attribute into a configured DtButton. Each
 * line is split at its first '=' and dispatched on its DtConfig option. Most options are applied
 * to the button at once, while text, tooltip, variable set id, color and skin colors are held
 * until every line has been read. After that, a color class is chosen, with a matching per-skin
 * entry from a JSON list taking precedence over the plain color. The text and tooltip are then
 * resolved through translation keys built from the package, process, activity, variable set and
 * button id.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.form.component.gadget.variableset.DtButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.SkinColor;
import com.valdador.pwfl.form.util.ButtonIconUtils;
import com.valdador.pwfl.form.util.SkinColorHelper;
import com.valdador.pwfl.form.util.enumeration.DtConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("dtButtonBuilder")
public class DtButtonBuilderImpl implements DtButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;
    @Autowired
    private SkinColorHelper skinColorHelper;

    @Override
    public DtButton build(ActivityInfo activityInfo, String extAttrValue) {
        DtButton button = new DtButton();
        button.setErrorMessage(buildErrorMessage(activityInfo));
        // These values are only collected during the loop because the steps after it need several
        // of them together, whatever order the lines come in: the key needs variableSetId and the
        // final button id, and the color class needs both color and skinColors.
        String text = null;
        String tooltip = null;
        String variableSetId = null;
        String color = null;
        String skinColorsJson = null;

        // extAttrValue must not be null, or split throws before any option is read.
        for (String oneExtAttr : extAttrValue.split("\n")) {
            // The limit of 2 keeps any further '=' in the value, so "handler=a=b" gives "a=b".
            // A line without an '=' is ignored.
            String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
            if (oneExtAttrSplit.length < 2) {
                continue;
            }
            String oneExtAttrName = oneExtAttrSplit[0];
            String oneExtAttrValue = oneExtAttrSplit[1];
            // Any DtConfig value without a case here reaches default and is ignored. If the same
            // option appears twice, the later line wins, because each case simply assigns.
            switch (DtConfig.getConfigOption(oneExtAttrName)) {
                case variableSetId:
                    variableSetId = oneExtAttrValue;
                    break;
                case variable_set:
                    button.setDtButtonVariableSetConnection(buildDtButtonVariableSetConnection(oneExtAttrValue));
                    break;
                case disabled:
                    button.setDisabled(buildDisabled(oneExtAttrValue));
                    break;
                case handler:
                    button.setCustomHandler(oneExtAttrValue);
                    break;
                case icon:
                    ButtonIconUtils.resolveIcon(button, oneExtAttrValue);
                    break;
                case cls:
                    button.setCls(oneExtAttrValue);
                    break;
                // The same value becomes both id and itemId; since button.getId() later feeds the
                // translation key, an id line also changes where text and tooltip are looked up.
                case id:
                    button.setId(oneExtAttrValue);
                    button.setItemId(oneExtAttrValue);
                    break;
                case text:
                    text = oneExtAttrValue;
                    break;
                case tooltip:
                    tooltip = oneExtAttrValue;
                    break;
                case destination:
                    button.setDestination(oneExtAttrValue);
                    break;
                case color:
                    color = oneExtAttrValue;
                    break;
                case skinColors:
                    skinColorsJson = oneExtAttrValue;
                    break;
                default:
                    break;
            }
        }
        // Runs after the loop so that a resolved color class replaces any cls line; when no class
        // resolves, a cls line stays in effect.
        applyButtonColor(button, color, skinColorsJson);

        // variableSetId is still null here when the attribute had no variableSetId line, and it is
        // passed to the key builder as is.
        final String xpdlKey = buildXpdlKey(activityInfo, variableSetId, button.getId());
        final I18Nxpdl i18nxpdl = new I18Nxpdl(activityInfo.getLocale());
        button.setText(buildText(activityInfo, text, xpdlKey, i18nxpdl));
        // The tooltip key is the text key plus "_DESC"; with no translation the raw tooltip line
        // is used, which is null if none was given.
        button.setTooltip(buildTooltip(tooltip, xpdlKey + "_DESC", i18nxpdl));
        return button;
    }

    private String buildErrorMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Blad_wywolania_akcji_przycisku");
    }

    /**
     * Sorts the ';'-separated ids case-insensitively, so "b;A;c" becomes "A;b;c". Duplicates are
     * kept, and empty entries in the middle sort first, so "b;;a" gives ";a;b".
     */
    private String buildDtButtonVariableSetConnection(String oneExtAttrValue) {
        String[] table = oneExtAttrValue.split(";");
        List<String> variableIds = Arrays.asList(table);
        Collections.sort(variableIds, String.CASE_INSENSITIVE_ORDER);
        return StringUtils.join(variableIds, ";");
    }

    /**
     * Tries the custom bundle first, with the raw text as its key; its fallback is the translation
     * of xpdlKey, which in turn falls back to the raw text. A custom entry therefore wins over a
     * key entry, and with neither the text line is shown unchanged.
     */
    private String buildText(ActivityInfo activityInfo, String text, String xpdlKey, I18Nxpdl i18nxpdl) {
        I18NCustom i18nCustom = new I18NCustom(activityInfo.getLocale());
        return i18nCustom.getStringOrDefault(text, i18nxpdl.getStringOrDefault(xpdlKey, text));
    }

    private String buildTooltip(String tooltip, String xpdlKey, I18Nxpdl i18nxpdl) {
        return i18nxpdl.getStringOrDefault(xpdlKey, tooltip);
    }

    /**
     * parseBoolean yields true only for "true" in any letter case; "yes", "1" or an empty value
     * all give false.
     */
    private Boolean buildDisabled(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    private String buildXpdlKey(ActivityInfo activityInfo, String variableSetId, String buttonId) {
        return XpdlKey.forPackage(activityInfo.getPackageId())
                .forProcess(activityInfo.getProcessDefId())
                .forActivity(activityInfo.getActivityDefId())
                .forVariableSet(variableSetId)
                .forDtButton(buttonId)
                .getKey();
    }

    private void applyButtonColor(DtButton button, String color, String skinColorsJson) {
        String colorClass = resolveColorClass(color, skinColorsJson);
        if (StringUtils.isNotBlank(colorClass)) {
            button.setCls(colorClass);
        }
    }
    
    /**
     * Example: color "red" with skinColors that match no current skin gives the class built from
     * "red". On a skin that is neither dark nor high contrast, getCurrentSkinName returns null, so
     * only the plain color can apply.
     */
    private String resolveColorClass(String color, String skinColorsJson) {
        String skinColorClass = getColorClassFromSkinColors(skinColorsJson);
        
        if (skinColorClass != null) {
            return skinColorClass;
        }

        return getColorClassFromDefaultColor(color);
    }

    private String getColorClassFromSkinColors(String skinColorsJson) {
        if (StringUtils.isBlank(skinColorsJson)) {
            return null;
        }

        List<SkinColor> skinColors = parseSkinColors(skinColorsJson);
        
        if (skinColors.isEmpty()) {
            return null;
        }
        
        return getColorClassForCurrentSkin(skinColors);
    }

    private String getColorClassFromDefaultColor(String color) {
        return StringUtils.isNotBlank(color) ? buildColorClass(color) : null;
    }

    /**
     * Any parse failure, including malformed JSON, yields an empty list. The caller treats that
     * like a missing skinColors value, so bad JSON falls back to the plain color instead of
     * failing the build.
     */
    private List<SkinColor> parseSkinColors(String skinColorsJson) {
        try {
            return new ObjectMapper().readValue(skinColorsJson, new TypeReference<List<SkinColor>>() {});
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    private String getColorClassForCurrentSkin(List<SkinColor> skinColors) {
        String currentSkinName = getCurrentSkinName();
        
        if (currentSkinName == null) {
            return null;
        }

        // The first entry whose skinName equals the current skin wins, and later duplicates are
        // ignored. A matching entry with a null color yields a class ending in "null", because %s
        // formats null that way.
        return skinColors.stream()
                .filter(skinColor -> currentSkinName.equals(skinColor.getSkinName()))
                .findFirst()
                .map(skinColor -> buildColorClass(skinColor.getColor()))
                .orElse(null);
    }

    /**
     * Dark is checked before high contrast, so if both report true the name is "dark".
     */
    private String getCurrentSkinName() {
        if (skinColorHelper.isDarkSkin()) {
            return "dark";
        }
        
        if (skinColorHelper.isHighContrastSkin()) {
            return "high_contrast";
        }
        
        return null;
    }

    /**
     * With color "blue" the class is the fixed prefix followed by "blue".
     */
    private String buildColorClass(String color) {
        return String.format("dvnt-colored-form-button-%s", color);
    }
}
