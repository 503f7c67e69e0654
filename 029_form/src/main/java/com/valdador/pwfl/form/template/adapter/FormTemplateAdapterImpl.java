/*
 * Applies a template Item to a built form Component. First it replaces the component's event
 * actions with ones built from the item's listeners. Then it passes the component to the
 * specialised builder for each runtime type it is an instance of. The checks are separate ifs, not
 * else-ifs, so a component matching several types goes through each matching builder in turn, and
 * each builder receives the object returned by the previous one. Panels and variable sets are left
 * unchanged for the FORM_MOBILE fragment.
 */
package com.valdador.pwfl.form.template.adapter;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.builder.ButtonBuilder;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.field.TextAreaDataChooser;
import com.valdador.pwfl.form.component.field.builder.FieldBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetBuilder;
import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.component.label.builder.LabelBuilder;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.PanelBuilder;
import com.valdador.pwfl.form.constant.FormStyleDefaults;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.Size;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.EventAction;
import com.valdador.pwfl.form.util.object.builder.EventActionBuilder;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("formTemplateAdapter")
public class FormTemplateAdapterImpl implements FormTemplateAdapter {

    @Autowired
    private EventActionBuilder eventActionBuilder;
    @Autowired
    private FieldBuilder fieldBuilder;
    @Autowired
    private PanelBuilder panelBuilder;
    @Autowired
    private ButtonBuilder buttonBuilder;
    @Autowired
    private LabelBuilder labelBuilder;
    @Autowired
    private VariableSetBuilder variableSetBuilder;

    @Override
    public Component applyFormTemplate(ActivityInfo activityInfo, Component component, Item item) {
        // result starts as the given component; each builder call below may replace it, and the
        // final value is what is returned.
        Component result = component;
        // Event actions are set first, on the passed component itself, before any type-specific
        // builder runs.
        result.setEventActions(buildEventActions(item));

        if (component instanceof Field) {
            result = fieldBuilder.applyFormTemplate(activityInfo, (Field) result, item);
        }
        // A data chooser's first item must be a TextArea; otherwise get(0) or the cast throws. The
        // template is applied to that inner text area using a defaults-filled snapshot of the
        // item.
        if (component instanceof TextAreaDataChooser) {
            TextArea textArea = (TextArea) ((TextAreaDataChooser) component).getItems().get(0);
            Item itemSnapshot = fieldBuilder.snapshotWithDefaults(item);
            Size size = itemSnapshot.getSize();
            // Only a missing height gets the data chooser default; an explicit height from the
            // template is kept.
            size.setHeight(ObjectUtils.defaultIfNull(size.getHeight(), FormStyleDefaults.TEXT_AREA_DATACHOOSER_HEIGHT));
            // The return value is not used, so result still refers to the chooser itself.
            fieldBuilder.applyFormTemplate(activityInfo, textArea, itemSnapshot);
        }
        // Skipped when the activity renders the mobile form fragment, so the panel keeps its
        // settings there.
        if (component instanceof Panel && activityInfo.getUiFragment() != ActionUIFragment.FORM_MOBILE) {
            result = panelBuilder.applyFormTemplate((Panel) result, item);
        }
        if (component instanceof Button) {
            result = buttonBuilder.applyFormTemplate(activityInfo, (Button) result, item);
        }
        if (component instanceof Label) {
            result = labelBuilder.applyFormTemplate(activityInfo, (Label) result, item);
        }
        // Like panels, variable sets get no template settings on the mobile form fragment.
        if (component instanceof VariableSet && activityInfo.getUiFragment() != ActionUIFragment.FORM_MOBILE) {
            result = variableSetBuilder.applyFormTemplate((VariableSet) result, item);
        }

        return result;
    }

    /**
     * Turns the item's listener definitions into event actions through the injected builder.
     */
    private List<EventAction> buildEventActions(Item item) {
        return eventActionBuilder.build(item.getListeners());
    }
}
