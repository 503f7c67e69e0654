/*
 * Decides whether an activity needs a form save button, and builds that button. shouldBuild scans
 * the activity's extended attributes and says yes on VARIABLE_SET, or on a
 * VariableToProcess_UPDATE whose variable is not flagged READONLY. build sets the ids, the
 * translated label and progress messages, and the save icon. It hides the button only when a
 * template setting requests it, and uses the mobile height for the FORM_MOBILE fragment.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.SaveFormButton;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("saveFormButtonBuilder")
public class SaveFormButtonBuilderImpl implements SaveFormButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public boolean shouldBuild(ActivityInfo activityInfo) {
        DataFields dataFields = activityInfo.getDataFields();
        // Returns at the first attribute that qualifies, so the attribute order only affects how
        // early the scan stops. With no qualifying attribute the answer is false.
        for (String[] extAttr : activityInfo.getExtAttrs()) {
            String extAttrName = extAttr[0];
            String extAttrValue = extAttr[1];
            switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
            case VARIABLE_SET:
                return true;
            case VariableToProcess_UPDATE:
                // Only the first line of the value is read, and it is taken as the variable id.
                // The other lines do not affect this decision.
                String[] extAttrSplit = extAttrValue.split("\n");
                String variableId = extAttrSplit[0];
                if(isNotReadonlyVariable(dataFields, variableId)) {
                    return true;
                }
                break;
            default:
                break;
            }
        }

        return false;
    }

    private boolean isNotReadonlyVariable(DataFields dataFields, String variableId) {
        DataField dataField = dataFields.getDataField(variableId);
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        // A variable counts as writable unless its own extended attributes hold READONLY with the
        // TRUE constant as the value.
        return !ExtAttrUtils.hasExtAttr(extAttrs, "READONLY", FormBuilderConstants.TRUE);
    }

    @Override
    public SaveFormButton build(ActivityInfo activityInfo, FormTemplate formTemplate) {
        SaveFormButton button = new SaveFormButton();

        button.setProcessId(activityInfo.getProcessId());
        button.setActivityId(activityInfo.getActivityId());
        button.setText(buildText(activityInfo));
        button.setActionInProgressMessage(buildActionInProgressMessage(activityInfo));
        button.setSubmitMessage(buildSubmitMessage(activityInfo));
        button.setIconCls("dvnt-icon-save");
        // Hidden only when a template exists and its flag is exactly TRUE; a null flag or a null
        // template leaves the button visible.
        boolean hidden = (formTemplate != null) && Boolean.TRUE.equals(formTemplate.getSettings().getHideSaveButton());
        button.setHidden(hidden);
        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            // Only the mobile fragment gets an explicit height, and other fragments keep the
            // default height.
            button.setHeight(WidthAndHeight.MOBILE_BUTTON_HEIGHT);
        }

        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Zapisz_formularz");
    }

    private String buildActionInProgressMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_wykonywanie_akcji_formularza");
    }

    private String buildSubmitMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_zapisywanie_formularza");
    }

}
