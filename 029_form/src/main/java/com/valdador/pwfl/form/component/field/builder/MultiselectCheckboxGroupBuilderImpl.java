/*
 * Builds a group of checkboxes for a variable that stores several choices as one ';'-separated
 * string. The generic field builder sets common properties first. The stored value is then split
 * into a list, and each line of the VALUES extended attribute becomes one checkbox. Width is
 * cleared so no fixed width from the base builder remains, and a read-only group passes read-only
 * down to its items.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.component.field.CheckboxGroup;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("multiselectCheckboxGroupBuilder")
public class MultiselectCheckboxGroupBuilderImpl implements MultiselectCheckboxGroupBuilder {

    @Autowired
    private FieldBuilder fieldBuilder;

    @Autowired
    private CheckboxBuilder checkboxBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public CheckboxGroup build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        CheckboxGroup field = new CheckboxGroup("multiselectcheckboxgroup");

        field = (CheckboxGroup) fieldBuilder.build(field, activityInfo, dataField, hidden);
        field.setWidth(null);
        field.setValue(buildValue(activityInfo, dataField));
        field.setBlankText(buildBlankText(activityInfo));
        field.setItems(buildItems(dataField));

        if (BooleanUtils.isTrue(field.getReadOnly())) {
            //This has to be set here because in fieldBuilder.build field.setReadOnly is executed before adding field.setItems.
            field.getItems()
                    .forEach(item -> item.setReadOnly(true));
        }

        return field;
    }

    /**
     * Example: stored "a;b;" gives [a, b, ""], because limit -1 keeps trailing empties; null,
     * empty or whitespace-only values give an empty list. List.of returns an unmodifiable list.
     */
    private List<String> buildValue(ActivityInfo activityInfo, DataField dataField) {
        Map<String, Object> activityCtxMap = activityInfo.getActivityCtxMap();
        //Convert to string to avoid NPE
        String variableValue = Optional.ofNullable(activityCtxMap.get(dataField.getId()))
                .orElse("")
                .toString();

        return StringUtils.isBlank(variableValue) ? Collections.emptyList() : List.of(variableValue.split(";", -1));
    }

    private String buildBlankText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "To_pole_jest_wymagane");
    }

    /**
     * One checkbox per newline-separated entry of VALUES, numbered from 0 in order; an empty
     * VALUES string still yields one checkbox for the single empty entry.
     */
    private List<Checkbox> buildItems(DataField dataField) {
        List<Checkbox> items = new ArrayList<>();
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        String values = ExtAttrUtils.getExtAttrValue(extAttrs, "VALUES");
        int itemNo = 0;
        for (String value : values.split("\n")) {
            items.add(buildItem(dataField, value, itemNo));
            itemNo++;
        }
        return items;
    }

    private Checkbox buildItem(DataField dataField, String value, int itemNo) {
        Checkbox checkbox = checkboxBuilder.build(dataField, value, itemNo);
        // Single checkboxes do not submit their own values
        checkbox.setSubmitValue(false);
        return checkbox;
    }
}
