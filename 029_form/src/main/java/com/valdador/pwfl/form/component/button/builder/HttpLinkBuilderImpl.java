/*
 * Builds a clickable HTTP link button for one workflow activity from a block of name=value lines,
 * one per line. Fixed values come first: the process and activity ids, a margin CSS class, and
 * translated error and "no function" texts. Each line is then dispatched by its option to a
 * setter, and lines whose option falls into the default branch are ignored. The tooltip is
 * resolved last because its lookup key depends on the final button name. The label and the tooltip
 * come from I18Nxpdl under a key built from the package, process, activity and link name, and fall
 * back to the raw values when no translation exists.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.form.component.button.HttpLink;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.HttpLinkConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered under the bean name "httpLinkBuilder".
 */
@Builder(value = "httpLinkBuilder")
public class HttpLinkBuilderImpl implements HttpLinkBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public HttpLink build(ActivityInfo activityInfo, String extAttrValue) {
        HttpLink button = new HttpLink();

        // Stays empty unless a Name or buttonName line appears, in which case the action name, id
        // and text are never set.
        String buttonName = "";
        button.setProcessId(activityInfo.getProcessId());
        button.setActivityId(activityInfo.getActivityId());
        button.addCls("form-button-margin");
        button.setErrorMessage(buildErrorMessage(activityInfo));
        button.setNoFunctionFoundText(buildNoFunctionFoundText(activityInfo));

        // Only collected inside the loop, because a name line after the Tooltip line still changes
        // the key used to translate it.
        String tooltip = "";
        // An empty extAttrValue yields one empty line, which has no '=' and so is skipped.
        for (String oneExtAttr : extAttrValue.split("\n")) {
            // The limit of 2 keeps later '=' signs in the value: "Url=a?b=c" gives name "Url" and
            // value "a?b=c". A line without '=' is ignored.
            String oneExtAttrSplit[] = oneExtAttr.split("=", 2);
            if (oneExtAttrSplit.length < 2) {
                continue;
            }
            String oneExtAttrName = oneExtAttrSplit[0];
            String oneExtAttrValue = oneExtAttrSplit[1];
            switch (HttpLinkConfig.getConfigOption(oneExtAttrName)) {
                // Name and buttonName are aliases, and a later line overrides an earlier one. Each
                // hit recomputes the action name, the id and the translated text together so that
                // they stay consistent.
                case Name:
                case buttonName:
                    buttonName = oneExtAttrValue;
                    String actionName = buildActionName(buttonName);
                    button.setActionName(actionName);
                    button.setId(buildId(actionName));
                    button.setText(buildText(activityInfo, buttonName));
                    break;
                case destination:
                    button.setDestination(oneExtAttrValue);
                    break;
                // Url, actionLink and windowConf all write the same outcome, so whichever of them
                // comes last wins.
                case Url:
                    button.setOutcome(oneExtAttrValue);
                    break;
                case actionLink:
                    button.setOutcome(oneExtAttrValue);
                    break;
                case Params:
                    // The same comma list is kept twice: once as the parameter names, and once
                    // resolved against the activity context.
                    button.setParameters(buildParameters(oneExtAttrValue));
                    button.setContextValues(buildContextValues(activityInfo, oneExtAttrValue));
                    break;
                case VariableId:
                    button.setVariableId(oneExtAttrValue);
                    break;
                case variableName:
                    button.setVariableId(oneExtAttrValue);
                    break;
                case saveForm:
                    button.setSaveForm(buildSaveForm(oneExtAttrValue));
                    break;
                case Tooltip:
                    tooltip = oneExtAttrValue;
                    break;
                case windowConf:
                    // Besides marking the link as window configuration, this reuses the outcome
                    // slot for the value.
                    button.setIsWindowConf(true);
                    button.setOutcome(oneExtAttrValue);
                    break;
                case type:
                    button.setGenre(oneExtAttrValue);
                    break;
                case hideFrame:
                    // Anything other than "true", ignoring case, gives false, including a blank
                    // value.
                    button.setHideFrame(Boolean.parseBoolean(oneExtAttrValue));
                    break;
                default:
                    break;
            }
        }
        button.setTooltip(buildTooltip(tooltip, activityInfo, buttonName));

        return button;
    }

    private String buildErrorMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Blad_wywolania_akcji_przycisku");
    }

    private String buildNoFunctionFoundText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Nie_znaleziono_funkcji");
    }

    private String buildActionName(String oneExtAttrValue) {
        return FormUtils.generateActionName(oneExtAttrValue);
    }

    /**
     * For example, the action name "save" gives the id "save_button".
     */
    private String buildId(String actionName) {
        return actionName + "_button";
    }

    /**
     * Nothing is trimmed: "a, b" gives "a" and " b". The list is fixed-size and backed by the
     * split array.
     */
    private List<String> buildParameters(String oneExtAttrValue) {
        return Arrays.asList(oneExtAttrValue.split(","));
    }

    /**
     * A name missing from the context is put with a null value. Repeated names collapse into one
     * entry.
     */
    private Map<String, Object> buildContextValues(ActivityInfo activityInfo, String oneExtAttrValue) {
        Map<String, Object> values = new HashMap<>();
        Map<?, ?> context = activityInfo.getActivityCtxMap();
        for (String parameter : oneExtAttrValue.split(",")) {
            Object value = context.get(parameter);
            values.put(parameter, value);
        }
        return values;
    }

    private Boolean buildSaveForm(String oneExtAttrValue) {
        // Only "true", ignoring case, gives TRUE, and every other value gives FALSE.
        return Boolean.valueOf(oneExtAttrValue);
    }

    private String buildText(ActivityInfo activityInfo, String buttonName) {
        String xpdlKey = buildXpdlKey(activityInfo, buttonName);
        I18Nxpdl i18nxpdl = new I18Nxpdl(activityInfo.getLocale());
        // With no translation, the label is the configured name itself.
        return i18nxpdl.getStringOrDefault(xpdlKey, buttonName);
    }

    private String buildTooltip(String tooltip, ActivityInfo activityInfo, String buttonName) {
        // The tooltip key is the label key plus "_DESC". When it has no translation, the Tooltip
        // line's value is used, or "" if no such line was given.
        String xpdlKey = buildXpdlKey(activityInfo, buttonName) + "_DESC";
        I18Nxpdl i18nxpdl = new I18Nxpdl(activityInfo.getLocale());
        return i18nxpdl.getStringOrDefault(xpdlKey, tooltip);
    }

    private String buildXpdlKey(ActivityInfo activityInfo, String buttonName) {
        return XpdlKey.forPackage(activityInfo.getPackageId()).forProcess(activityInfo.getProcessDefId())
                .forActivity(activityInfo.getActivityDefId()).forHttpLink(buttonName).getKey();
    }
}
