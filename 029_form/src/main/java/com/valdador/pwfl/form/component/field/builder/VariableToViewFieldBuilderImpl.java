/*
 * Turns a workflow data field into a read-only form field for viewing. build picks the builder for
 * the field's variable type, such as checkbox or radio groups, booleans, text areas, numbers,
 * amounts and dates, and sends other types to text-like fields chosen by the extended type. Each
 * result then passes through makeReadOnly, which locks the field, takes it out of submission and
 * relaxes the required check. buildToView is a separate path that returns a VariableToViewField
 * with an HTML-encoded display value formatted by DisplayValueBuilder.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.component.field.CheckboxGroup;
import com.valdador.pwfl.form.component.field.DateField;
import com.valdador.pwfl.form.component.field.DateTimeField;
import com.valdador.pwfl.form.component.field.ExtendedNumberField;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.component.field.LinkDisplayField;
import com.valdador.pwfl.form.component.field.PasswordField;
import com.valdador.pwfl.form.component.field.RadioGroup;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.VariableToViewField;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.ExtendedVariableTypeResolver;
import com.valdador.pwfl.workflow.variable.format.DisplayValueBuilder;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.workflow.variable.type.ExtendedVariableType;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("variableToViewFieldBuilder")
public class VariableToViewFieldBuilderImpl implements VariableToViewFieldBuilder {
	
	@Autowired
	private FieldBuilder fieldBuilder;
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
	private DisplayValueBuilder displayValueBuilder;
	@Autowired
	private PasswordFieldBuilder passwordFieldBuilder;
	@Autowired
	private LinkDisplayFieldBuilder linkDisplayFieldBuilder;
	@Autowired
	private MultiselectCheckboxGroupBuilder multiselectCheckboxGroupBuilder;
	@Autowired
	private ExtendedVariableTypeResolver extendedVariableTypeResolver;

	@Override
	public Field build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		VariableType type = VariableType.getVariableType(dataField);
		switch (type) {
		case CHECKBOX:
			// Boolean.parseBoolean gives true only for "true" in any letter case; a missing
			// attribute or any other value uses the plain checkbox group.
			String multiselect = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "MULTISELECT");
			CheckboxGroup checkboxGroup;
			if (Boolean.parseBoolean(multiselect)) {
				checkboxGroup = multiselectCheckboxGroupBuilder.build(activityInfo, dataField, hidden);
			} else {
				checkboxGroup = checkboxGroupBuilder.build(activityInfo, dataField, hidden);
			}
			// The group's options already exist at this point, which makeReadOnly needs in order
			// to lock each of them.
			makeReadOnly(checkboxGroup);
			return checkboxGroup;
		case RADIOBUTTON:
			RadioGroup radioGroup = radioGroupBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(radioGroup);
			return radioGroup;
		case BOOLEAN:
			Checkbox bool = booleanBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(bool);
			return bool;
		// A data chooser text area is shown here as a plain display-only text area, without its
		// chooser button.
		case TEXTAREA_DATA_CHOOSER:
		case TEXTAREA:
			TextArea textArea = textAreaBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(textArea);
			textArea.setDisplayOnly(true);
			textArea.setFormField(true);
			return textArea;
		case INTEGER:
			// The last argument is false for INTEGER and true for FLOAT, so only FLOAT is built as
			// a fractional number field.
			ExtendedNumberField integerField = numberFieldBuilder.build(activityInfo, dataField, hidden, false);
			makeReadOnly(integerField);
			return integerField;
		case FLOAT:
			ExtendedNumberField floatField = numberFieldBuilder.build(activityInfo, dataField, hidden, true);
			makeReadOnly(floatField);
			return floatField;
		case AMOUNT:
			ExtendedNumberField amountField = amountFieldBuilder.build(activityInfo, dataField, hidden, true);
			makeReadOnly(amountField);
			return amountField;
		case DATE:
			DateField dateField = dateFieldBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(dateField);
			// Date and date-time fields hide their trigger, which leaves no control for changing
			// the value.
			dateField.setHideTrigger(true);
			return dateField;
		case DATETIME:
			DateTimeField dateTimeField = dateTimeFieldBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(dateTimeField);
			dateTimeField.setHideTrigger(true);
			return dateTimeField;
		default:
			return getTextField(activityInfo, dataField, hidden);				
		}
	}
	
	private Field getTextField(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		ExtendedVariableType extendedVariableType = extendedVariableTypeResolver.resolveExtendedVariableType(dataField);
		switch (extendedVariableType) {
		case USERNAME:
			TextField usernameTextField = textFieldBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(usernameTextField);
			// The raw username is kept in realValue, and the visible value is replaced by the form
			// that DisplayValueBuilder gives for it.
			Object value = usernameTextField.getValue();
			usernameTextField.setRealValue(value);
			usernameTextField.setValue(displayValueBuilder.buildUsernameExtype(value));
			return usernameTextField;
		case PASSWORD:
			PasswordField passwordField = passwordFieldBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(passwordField);
			return passwordField;
		case LINK:
			LinkDisplayField linkDisplayField = linkDisplayFieldBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(linkDisplayField);
			return linkDisplayField;
		default:
			TextField textField = textFieldBuilder.build(activityInfo, dataField, hidden);
			makeReadOnly(textField);
			return textField;
		}
	}
	
	private void makeReadOnly(Field field) {
		// Group items are locked one by one, because a read-only group alone does not change its
		// options; the ordinary field settings below still apply to the group itself.
		if (field instanceof RadioGroup) {
			((RadioGroup) field).getItems().forEach(item -> item.setReadOnly(true));
		} else if (field instanceof CheckboxGroup) {
			((CheckboxGroup) field).getItems().forEach(item -> item.setReadOnly(true));
		} 
		field.setReadOnly(true);
		field.setReadOnlyCls(buildReadOnlyCls());
		field.setTabIndex(FormBuilderConstants.READ_ONLY_TAB_INDEX);
		// Submission is turned off so the shown value is not posted back, and blank is allowed so
		// a required-field rule cannot block a form that shows the field.
		field.setSubmitValue(false);
		field.setAllowBlank(true);
		field.setNotEditable(true);
	}
	
	private String buildReadOnlyCls() {
		StringBuffer cls = new StringBuffer();
		// Yields "form-readonly-input" with a trailing space.
		cls.append("form-readonly-input");
		cls.append(" ");
		return cls.toString();
	}

	@Override
	public VariableToViewField buildToView(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		VariableToViewField field = new VariableToViewField();
		// The cast relies on the shared field builder returning the VariableToViewField passed in.
		field = (VariableToViewField)fieldBuilder.build(field, activityInfo, dataField, hidden);
		field.setHtmlEncode(true);
		// A single space as the read-only class differs from the "form-readonly-input" class that
		// makeReadOnly applies.
		field.setReadOnlyCls(" ");
		// Reads the value after the shared builder has set it and formats it for display.
		field.setDisplayValue(displayValueBuilder.buildDisplayValue(dataField, field.getValue()));
		return field;
	}
	
}
