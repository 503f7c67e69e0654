/*
 * Builds password inputs for forms or grid editors. The text field builder does the common setup,
 * then buildBase switches the input to password type and adds a trigger icon style and a
 * password-field class.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.PasswordField;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.InputType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("passwordFieldBuilder")
public class PasswordFieldBuilderImpl implements PasswordFieldBuilder {

    @Autowired
    private TextFieldBuilder textFieldBuilder;

    @Override
    public PasswordField build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        PasswordField field = new PasswordField();
        field = (PasswordField) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        buildBase(field);

        return field;
    }

    @Override
    public PasswordField buildGridEditor(ActivityInfo activityInfo, DataField dataField) {
        PasswordField field = new PasswordField();
        field = (PasswordField) textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
        buildBase(field);
        return field;
    }

    /**
     * Changes the field in place and runs after the text builder, so the input type and classes
     * set here are applied last on both entry points.
     */
    private void buildBase(PasswordField passwordField) {
        passwordField.setInputType(InputType.PASSWORD);
        passwordField.setTriggerCls("dvnt-icon-show");
        passwordField.addCls("password-field");

    }
}
