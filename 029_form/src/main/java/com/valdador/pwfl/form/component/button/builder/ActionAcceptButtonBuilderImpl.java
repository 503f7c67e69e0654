/*
 * Builds accept buttons for a workflow activity form from text made of newline-separated
 * name=value settings. shouldBuild decides whether the button belongs on the task form. The
 * two-argument build starts from buildBase, which fills in the process and activity ids, the
 * translated dialogue texts and, when the process needs password acceptance, an authorization
 * window; it then applies layout settings, and finally the text and tooltip. The one-argument
 * build has no activity context, so it reads only action and validation settings such as
 * checkForm, the dc lists, validators and variable setters. The buildDefault variants produce
 * buttons with form checking switched on.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.component.window.AuthorizationWindow;
import com.valdador.pwfl.form.component.window.builder.AuthorizationWindowBuilder;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.ActionAcceptButtonConfig;
import com.valdador.pwfl.form.util.enumeration.ActionAcceptButtonDestination;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.ClassDefinition;
import com.valdador.pwfl.form.util.object.builder.ClassDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each config line splits at the first '=', so "jsAction=a=b" yields value "a=b". A line without
 * '=' is ignored.
 */
@Builder("actionAcceptButtonBuilder")
public class ActionAcceptButtonBuilderImpl implements ActionAcceptButtonBuilder {

    /**
     * Used only by buildBase, and only when the process definition requires accepting the task
     * with a password.
     */
    @Autowired
    private AuthorizationWindowBuilder authorizationWindowBuilder;
    /**
     * Turns the validators and variablesSetters values into ClassDefinition lists; only the
     * one-argument build uses it.
     */
    @Autowired
    private ClassDefinitionBuilder classDefinitionBuilder;
    /**
     * Source of every localized text on the button, all looked up for the activity passed in.
     */
    @Autowired
    private FormTranslator formTranslator;

    /**
     * Returns false whenever the activity hides its buttons. Otherwise the first line whose name
     * maps to destination decides the result, and later lines are not read. Example:
     * "buttonName=Send\ndestination=X" returns isActivityFormDestination("X"). With no destination
     * line the result is true.
     */
    @Override
    public boolean shouldBuild(ActivityInfo activityInfo, String extAttrValue) {
        if (!activityInfo.isShowButtons()) {
            return false;
        }

        String oneExtAttrName;
        String oneExtAttrValue;
        String[] oneExtAttrSplit;
        // An empty extAttrValue yields a single empty line, which is skipped because it has no
        // '='. The method then returns true.
        for (String oneExtAttr : extAttrValue.split("\n")) {
            oneExtAttrSplit = oneExtAttr.split("=", 2);
            if (oneExtAttrSplit.length < 2) {
                continue;
            }
            oneExtAttrName = oneExtAttrSplit[0];
            oneExtAttrValue = oneExtAttrSplit[1];

            switch (ActionAcceptButtonConfig.getConfigOption(oneExtAttrName)) {
                case destination:
                    return isActivityFormDestination(oneExtAttrValue);
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * True only when getByName resolves the value to TASKFORM or ALL. Any other destination makes
     * shouldBuild report false.
     */
    private boolean isActivityFormDestination(String oneExtAttrValue) {
        ActionAcceptButtonDestination destination = ActionAcceptButtonDestination.getByName(oneExtAttrValue);
        return destination.equals(ActionAcceptButtonDestination.TASKFORM) || destination.equals(ActionAcceptButtonDestination.ALL);
    }

    /**
     * Lines are applied in order, so when a name repeats, the last value wins. Text and tooltip
     * are set after the loop because they need both actionName and buttonName, which may appear in
     * either order.
     */
    @Override
    public ActionAcceptButton build(ActivityInfo activityInfo, String extAttrValue) {
        ActionAcceptButton button = buildBase(activityInfo);

        // These stay "" when the lines omit them, so text and tooltip are then looked up with an
        // empty action name.
        String actionName = "";
        String buttonName = "";
        String tooltip = "";
        String oneExtAttrName;
        String oneExtAttrValue;
        String[] oneExtAttrSplit;
        for (String oneExtAttr : extAttrValue.split("\n")) {
            oneExtAttrSplit = oneExtAttr.split("=", 2);
            if (oneExtAttrSplit.length < 2) {
                continue;
            }
            oneExtAttrName = oneExtAttrSplit[0];
            oneExtAttrValue = oneExtAttrSplit[1];

            switch (ActionAcceptButtonConfig.getConfigOption(oneExtAttrName)) {
                // The action name also fixes the id, so "save" gives "save_button". Without an
                // actionName line this method sets no id.
                case actionName:
                    actionName = new String(oneExtAttrValue);
                    button.setActionName(oneExtAttrValue);
                    button.setId(buildId(oneExtAttrValue));
                    break;
                case buttonName:
                    buttonName = new String(oneExtAttrValue);
                    break;
                case jsAction:
                    button.setJsAction(oneExtAttrValue);
                    break;
                // Overrides the false set by buildBase. parseBoolean yields true only for "true"
                // in any case, so "yes" gives false.
                case checkForm:
                    button.setCheckForm(buildCheckForm(oneExtAttrValue));
                    break;
                case filled:
                    button.setFilled(Boolean.parseBoolean(oneExtAttrValue));
                    break;
                case hideFrame:
                    button.setHideFrame(Boolean.parseBoolean(oneExtAttrValue));
                    break;
                // Integer.parseInt throws NumberFormatException on text such as "40px", and that
                // exception leaves build. ButtonBuilderImpl.applyFormTemplate later copies these
                // sizes and margins onto the button.
                case buttonWidth:
                    button.setButtonWidth(Integer.parseInt(oneExtAttrValue));
                    break;
                case buttonHeight:
                    button.setButtonHeight(Integer.parseInt(oneExtAttrValue));
                    break;
                case marginTop:
                    button.setMarginTop(Integer.parseInt(oneExtAttrValue));
                    break;
                case marginRight:
                    button.setMarginRight(Integer.parseInt(oneExtAttrValue));
                    break;
                case marginBottom:
                    button.setMarginBottom(Integer.parseInt(oneExtAttrValue));
                    break;
                case marginLeft:
                    button.setMarginLeft(Integer.parseInt(oneExtAttrValue));
                    break;
                case saveBeforeAccept:
                    button.setSaveBeforeAccept(Boolean.parseBoolean(oneExtAttrValue));
                    break;
                // Used only as a fallback; buildTooltip prefers a localized entry keyed by the
                // action.
                case tooltip:
                    tooltip = oneExtAttrValue;
                    break;
                default:
                   break;
            }
        }
        button.setText(buildText(activityInfo, actionName, buttonName));
        button.setTooltip(buildTooltip(tooltip, activityInfo, actionName));
        return button;
    }

    /**
     * Shared by build(ActivityInfo, String) and buildDefault(ActivityInfo). checkForm starts false
     * here, and callers may override it afterwards.
     */
    private ActionAcceptButton buildBase(ActivityInfo activityInfo) {
        ActionAcceptButton button = new ActionAcceptButton();
        button.setProcessId(activityInfo.getProcessId());
        button.setActivityId(activityInfo.getActivityId());
        button.setCheckForm(false);
        // language
        button.setCheckFormText(buildCheckFormText(activityInfo));
        button.setActionInProgressMessage(buildActionInProgressMessage(activityInfo));
        button.setRedirectionInProgressMessage(buildRedirectionInProgressMessage(activityInfo));
        button.setErrorMessage(buildErrorMessage(activityInfo));
        button.setSubmitMessage(buildSubmitMessage(activityInfo));
        button.setEditedCommentText(buildEditedCommentText(activityInfo));
        button.setYesText(buildYesText(activityInfo));
        button.setNoText(buildNoText(activityInfo));
        button.setCancelText(buildCancelText(activityInfo));
        button.setAcceptanceSuccessText(buildAcceptanceSuccessText(activityInfo));
        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            button.setHeight(WidthAndHeight.MOBILE_BUTTON_HEIGHT);
        }
        // The password rule is looked up by process definition id, so it applies to every activity
        // of that process.
        if (FormUtils.shouldAcceptTaskWithPassword(activityInfo.getProcessDefId())) {
            button.setNeedsAuthorization(true);
            button.setAuthorizationWindow(buildAuthorizationWindow(activityInfo));
        }
        return button;
    }

    // language
    private String buildCheckFormText(ActivityInfo activityInfo) {
        // A period is appended to the translated text.
        return formTranslator.translateMessage(activityInfo,"Sprawdz_formularz") + ".";
    }

    private String buildActionInProgressMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_wykonywanie_akcji_formularza");
    }

    private String buildRedirectionInProgressMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_przekierowanie");
    }

    private String buildErrorMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Blad_wywolania_akcji_przycisku");
    }

    private String buildSubmitMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_akceptowanie_zadania");
    }

    private String buildEditedCommentText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Pole_komentarza_jest_niepuste_dodac_komentarz_przed_akceptacja_zadania");
    }

    private String buildYesText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Tak");
    }

    private String buildNoText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Nie");
    }

    private String buildCancelText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Anuluj");
    }

    private String buildAcceptanceSuccessText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Akceptacja_zakonczona_sukcesem");
    }

    private AuthorizationWindow buildAuthorizationWindow(ActivityInfo activityInfo) {
        return authorizationWindowBuilder.build(activityInfo);
    }

    /**
     * Example: "save" gives "save_button". AddFileButtonBuilderImpl uses the same suffix.
     */
    private String buildId(String actionName) {
        return actionName + "_button";
    }

    /**
     * Both names go to the translator, which chooses the final text; either name may be "".
     */
    private String buildText(ActivityInfo activityInfo, String actionName, String buttonName) {
        return formTranslator.translateActionAcceptButtonText(activityInfo, actionName, buttonName);
    }

    private Boolean buildCheckForm(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    /**
     * Builds without an activity, so no id, texts or authorization window are set. The dc lists
     * start empty so they are not null when their lines are absent. Layout names such as
     * buttonWidth are ignored here. Validator and variable-setter definitions stay unset unless
     * their lines appear.
     */
    @Override
    public ActionAcceptButton build(String extAttrValue) {
        ActionAcceptButton button = new ActionAcceptButton();
        button.setActionName("");
        button.setCheckForm(false);
        button.setDcIncluded(new ArrayList<String>());
        button.setDcExcluded(new ArrayList<String>());
        String oneExtAttrName;
        String oneExtAttrValue;
        String[] oneExtAttrSplit;
        for (String oneExtAttr : extAttrValue.split("\n")) {
            oneExtAttrSplit = oneExtAttr.split("=", 2);
            if (oneExtAttrSplit.length < 2) {
                continue;
            }
            oneExtAttrName = oneExtAttrSplit[0];
            oneExtAttrValue = oneExtAttrSplit[1];

            switch (ActionAcceptButtonConfig.getConfigOption(oneExtAttrName)) {
                case actionName:
                    button.setActionName(oneExtAttrValue);
                    break;
                case checkForm:
                    button.setCheckForm(buildCheckForm(oneExtAttrValue));
                    break;
                case saveBeforeAccept:
                    button.setSaveBeforeAccept(Boolean.parseBoolean(oneExtAttrValue));
                    break;
                case dcIncludes:
                    // Example: "a,b" gives [a, b]. Values are not trimmed, so "a, b" keeps " b".
                    button.setDcIncluded(buildComaSplittedValuesList(oneExtAttrValue));
                    break;
                case dcExcludes:
                    button.setDcExcluded(buildComaSplittedValuesList(oneExtAttrValue));
                    break;
                case validators:
                    button.setValidatorDefinitions(buildClassDefinitions(oneExtAttrValue));
                    break;
                case variablesSetters:
                    button.setVariablesSetterDefinitions(buildClassDefinitions(oneExtAttrValue));
                default:
                    break;
            }
        }
        return button;
    }

    /**
     * Arrays.asList returns a fixed-size list, so adding to it throws
     * UnsupportedOperationException. String.split drops trailing empty parts, so "a,b," gives [a,
     * b], while "" gives [""].
     */
    private List<String> buildComaSplittedValuesList(String oneExtAttrValue) {
        return Arrays.asList(oneExtAttrValue.split(","));
    }

    private List<ClassDefinition> buildClassDefinitions(String oneExtAttrValue) {
        return classDefinitionBuilder.build(oneExtAttrValue);
    }

    /**
     * Unlike build, this variant checks the form by default, uses the fixed id "confirm_button"
     * and the translated default text, and sets no tooltip.
     */
    @Override
    public ActionAcceptButton buildDefault(ActivityInfo activityInfo) {
        ActionAcceptButton button = buildBase(activityInfo);
        button.setId(buildDefaultId());
        button.setActionName("");
        button.setCheckForm(true);
        button.setText(buildDefaultText(activityInfo));
        return button;
    }

    private String buildDefaultId() {
        return "confirm_button";
    }

    private String buildDefaultText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Zatwierdz");
    }

    /**
     * The key is the action-button XPDL key plus "_DESC", looked up for the activity's locale.
     * When no entry exists, the configured tooltip is returned, which is "" if no tooltip line was
     * given.
     */
    private String buildTooltip(String tooltip, ActivityInfo activityInfo, String actionName) {
        String xpdlKey = buildXpdlKey(activityInfo, actionName) + "_DESC";
        I18Nxpdl i18nxpdl = new I18Nxpdl(activityInfo.getLocale());
        return i18nxpdl.getStringOrDefault(xpdlKey, tooltip);
    }

    /**
     * Each step narrows the key, from package to process definition, activity definition and
     * action button, so the same action name gets separate keys in different activities.
     */
    private String buildXpdlKey(ActivityInfo activityInfo, String actionName) {
        return XpdlKey.forPackage(activityInfo.getPackageId())
                .forProcess(activityInfo.getProcessDefId())
                .forActivity(activityInfo.getActivityDefId())
                .forActionButton(actionName).getKey();
    }

    /**
     * Carries no id, text or activity data. It matches the one-argument build only in checkForm
     * and the empty dc lists.
     */
    @Override
    public ActionAcceptButton buildDefault() {
        ActionAcceptButton actionAcceptButton = new ActionAcceptButton();
        actionAcceptButton.setCheckForm(true);
        actionAcceptButton.setDcIncluded(new ArrayList<String>());
        actionAcceptButton.setDcExcluded(new ArrayList<String>());
        return actionAcceptButton;
    }
}
