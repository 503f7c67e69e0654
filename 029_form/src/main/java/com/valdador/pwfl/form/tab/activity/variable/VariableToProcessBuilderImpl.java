/*
 * Builds the form component for one process variable, as a read-only view or as an editable field,
 * each either visible or hidden. The five public entry points differ only in the editable and
 * hidden flags they pass to buildVariable. buildVariable reads the variable id from the first line
 * of the extended attribute value and looks up the DataField in the activity. Read-only variables
 * all go to one view builder. Editable ones are dispatched on VariableType, and STRING is further
 * split by ExtendedVariableType. The resulting Field or TypedField then gets a change buffer and a
 * resolved variable type.
 */
package com.valdador.pwfl.form.tab.activity.variable;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.component.field.ListBox;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.TypedField;
import com.valdador.pwfl.form.component.field.builder.AmountFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.BooleanBuilder;
import com.valdador.pwfl.form.component.field.builder.CheckboxGroupBuilder;
import com.valdador.pwfl.form.component.field.builder.DataChooserBuilder;
import com.valdador.pwfl.form.component.field.builder.DateFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.DateTimeFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.LinkDisplayFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.ListBoxBuilder;
import com.valdador.pwfl.form.component.field.builder.MultiselectCheckboxGroupBuilder;
import com.valdador.pwfl.form.component.field.builder.NumberFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.OrgStructureListBuilder;
import com.valdador.pwfl.form.component.field.builder.PasswordFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.RadioGroupBuilder;
import com.valdador.pwfl.form.component.field.builder.TextAreaBuilder;
import com.valdador.pwfl.form.component.field.builder.TextAreaDataChooserBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.UserTableFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.VariableToViewFieldBuilder;
import com.valdador.pwfl.form.plugin.LockableField;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.OrgStructureListType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.ExtendedVariableTypeResolver;
import com.valdador.pwfl.workflow.variable.VariableTypeResolver;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.workflow.variable.type.ExtendedVariableType;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Builder("variableToProcessBuilder")
public class VariableToProcessBuilderImpl implements VariableToProcessBuilder {

    /**
     * Used for every non-editable variable, whatever its type, so read-only rendering never
     * reaches the type switch below.
     */
    @Autowired
    private VariableToViewFieldBuilder variableToViewFieldBuilder;
    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private NumberFieldBuilder numberFieldBuilder;
    @Autowired
    private AmountFieldBuilder amountFieldBuilder;
    @Autowired
    private DateFieldBuilder dateFieldBuilder;
    @Autowired
    private DateTimeFieldBuilder dateTimeFieldBuilder;
    @Autowired
    private BooleanBuilder booleanBuilder;
    @Autowired
    private TextAreaBuilder textAreaBuilder;
    @Autowired
    private CheckboxGroupBuilder checkboxGroupBuilder;
    @Autowired
    private RadioGroupBuilder radioGroupBuilder;
    @Autowired
    private ListBoxBuilder listBoxBuilder;
    @Autowired
    private OrgStructureListBuilder orgStructureListBuilder;
    @Autowired
    private UserTableFieldBuilder userTableBuilder;
    @Autowired
    private DataChooserBuilder dataChooserBuilder;
    /**
     * Only sets the variable type on TypedField results; the builder choice comes from
     * VariableType.getVariableType, a separate lookup.
     */
    @Autowired
    private VariableTypeResolver variableTypeResolver;
    @Autowired
    private TextAreaDataChooserBuilder textAreaDataChooserBuilder;
    @Autowired
    private PasswordFieldBuilder passwordFieldBuilder;
    @Autowired
    private LinkDisplayFieldBuilder linkDisplayFieldBuilder;
    @Autowired
    private MultiselectCheckboxGroupBuilder multiselectCheckboxGroupBuilder;
    /**
     * Consulted only for STRING variables, to pick password, link or plain text field.
     */
    @Autowired
    private ExtendedVariableTypeResolver extendedVariableTypeResolver;

    /**
     * Read-only and visible.
     */
    @Override
    public Component buildVariableToProcessView(ActivityInfo activityInfo, String extAttrValue) {
        return buildVariable(activityInfo, extAttrValue, false, false);
    }

    /**
     * Editable and visible.
     */
    @Override
    public Component buildVariableToProcessUpdate(ActivityInfo activityInfo, String extAttrValue) {
        return buildVariable(activityInfo, extAttrValue, true, false);
    }

    /**
     * Editable but hidden, so the component still carries a LockableField plugin.
     */
    @Override
    public Component buildVariableToProcessHidden(ActivityInfo activityInfo, String extAttrValue) {
        return buildVariable(activityInfo, extAttrValue, true, true);
    }

    /**
     * Passes the same flags as buildVariableToProcessView, so history and view render identically.
     */
    @Override
    public Component buildVariableToHistory(ActivityInfo activityInfo, String extAttrValue) {
        return buildVariable(activityInfo, extAttrValue, false, false);
    }

    /**
     * Read-only and hidden.
     */
    @Override
    public Component buildVariableToHistoryHidden(ActivityInfo activityInfo, String extAttrValue) {
        return buildVariable(activityInfo, extAttrValue, false, true);
    }

    /**
     * extAttrValue must be non-null: its first line is the variable id, and the whole value is
     * passed on to list box builders.
     */
    private Component buildVariable(ActivityInfo activityInfo, String extAttrValue, boolean editable, boolean hidden) {
        // For example "myVar\nrest" gives variableId "myVar"; a value without a newline is used
        // whole as the id.
        String[] extAttrSplit = extAttrValue.split("\n");
        String variableId = extAttrSplit[0];
        // An id that has no DataField in the activity is not an error: a warning is logged and
        // null is returned, so callers must handle null.
        if (activityInfo.getDataFields().containsElement(variableId)) {
            DataField dataField = activityInfo.getDataFields().getDataField(variableId);
            log.debug("Building form variable (id: {})", variableId);
            Component component;
            if (!editable) {
                component = variableToViewFieldBuilder.build(activityInfo, dataField, hidden);
            } else {
                component = buildToEditComponent(activityInfo, extAttrValue, dataField, hidden);
                // The lock plugin is added only to editable components, after the builder has
                // returned them.
                component.addPlugin(new LockableField());
            }
            // Runs for both view and edit components, unlike the lock plugin.
            if(component instanceof Field) {
                ((Field) component).setCheckChangeBuffer(500);
            }
            if(component instanceof TypedField) {
                ((TypedField)component).setVariableType(variableTypeResolver.guessType(dataField));
            }
            return component;
        } else {
            log.warn("Nie zbudowano zmiennej o identyfikatorze {}", variableId);
            return null;
        }
    }

    /**
     * Editable types with no case here fall to default and throw IllegalArgumentException, which
     * buildVariable does not catch.
     */
    private Component buildToEditComponent(ActivityInfo activityInfo, String extAttrValue, DataField dataField, boolean hidden) {
        VariableType type = VariableType.getVariableType(dataField);
        switch (type) {
            case STRING:
                return buildTextField(activityInfo, dataField, hidden);
            case INTEGER:
                return numberFieldBuilder.build(activityInfo, dataField, hidden, false);
            case FLOAT:
                return numberFieldBuilder.build(activityInfo, dataField, hidden, true);
            case AMOUNT:
                return amountFieldBuilder.build(activityInfo, dataField, hidden, true);
            case DATE:
                return dateFieldBuilder.build(activityInfo, dataField, hidden);
            case DATETIME:
                return dateTimeFieldBuilder.build(activityInfo, dataField, hidden);
            case BOOLEAN:
                return booleanBuilder.build(activityInfo, dataField, hidden);
            case TEXTAREA:
                TextArea textArea = textAreaBuilder.build(activityInfo, dataField, hidden);
                // Text areas built for variables are flagged as form fields; other builders are
                // not given this call here.
                textArea.setFormField(true);
                return textArea;
            case CHECKBOX:
                // Boolean.parseBoolean is true only for "true" in any case, so a missing or other
                // MULTISELECT value gives the single-choice checkbox group.
                String multiselect = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "MULTISELECT");
                if (Boolean.parseBoolean(multiselect)) {
                    return multiselectCheckboxGroupBuilder.build(activityInfo, dataField, hidden);
                } else {
                    return checkboxGroupBuilder.build(activityInfo, dataField, hidden);
                }
            case RADIOBUTTON:
                return radioGroupBuilder.build(activityInfo, dataField, hidden);
            // The filtering and lazy-init flags follow the type name: NO_FILTER turns filtering
            // off and NO_LAZY turns lazy init off; for example LISTBOX_NO_LAZY gives filtering
            // true and lazy false.
            case LISTBOX:
                return buildListBox(activityInfo, dataField, hidden, true, true, extAttrValue);
            case LISTBOX_EDIT:
                return buildListBox(activityInfo, dataField, hidden, true, true, extAttrValue);
            case LISTBOX_NO_FILTER:
                return buildListBox(activityInfo, dataField, hidden, false, true, extAttrValue);
            case LISTBOX_EDIT_NO_FILTER:
            case LISTBOX_NO_FILTER_EDIT:
                return buildListBox(activityInfo, dataField, hidden, false, true, extAttrValue);
            case LISTBOX_NO_LAZY:
                return buildListBox(activityInfo, dataField, hidden, true, false, extAttrValue);
            case LISTBOX_NO_FILTER_NO_LAZY:
            case LISTBOX_NO_LAZY_NO_FILTER:
                return buildListBox(activityInfo, dataField, hidden, false, false, extAttrValue);
            case USERLIST:
                return userTableBuilder.build(activityInfo, dataField, hidden);
            case DATA_CHOOSER:
                return dataChooserBuilder.build(activityInfo, dataField, hidden);
            case TEXTAREA_DATA_CHOOSER:
                return textAreaDataChooserBuilder.build(activityInfo, dataField, hidden);
            default:
                throw new IllegalArgumentException("Unknown builder for field type " + type);
        }
    }

    /**
     * A STRING variable becomes a password field or a link display field when its extended type
     * says so; any other extended type gives a plain text field.
     */
    private Field buildTextField(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        ExtendedVariableType extendedVariableType = extendedVariableTypeResolver.resolveExtendedVariableType(dataField);
        TextField field;
        switch (extendedVariableType) {
            case PASSWORD:
                field = passwordFieldBuilder.build(activityInfo, dataField, hidden);
                break;
            case LINK:
                field = linkDisplayFieldBuilder.build(activityInfo, dataField, hidden);
                break;
            default:
                field = textFieldBuilder.build(activityInfo, dataField, hidden);
                break;
        }
        return field;
    }

    /**
     * Org-structure lists ignore the filtering and lazyInit flags, since their builder takes
     * neither.
     */
    private ListBox buildListBox(ActivityInfo activityInfo, DataField dataField, boolean hidden, boolean filtering, boolean lazyInit, String extAttrValue) {
        if (isOrgStructureList(dataField)) {
            return orgStructureListBuilder.build(activityInfo, dataField, hidden, extAttrValue);
        }
        return listBoxBuilder.build(activityInfo, dataField, hidden, filtering, lazyInit, extAttrValue);
    }

    private boolean isOrgStructureList(DataField dataField) {
        // StringUtils.equals is null-safe, so a DataField without a VALUES attribute yields false
        // and gets an ordinary list box.
        String values = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "VALUES");
        return StringUtils.equals(values, OrgStructureListType.USERLIST.getType())
                || StringUtils.equals(values, OrgStructureListType.ROLEUSERS.getType());
    }

}
