/*
 * Builds a user-table field by first running the shared text-field builder for the common text
 * setup, then adding a trigger style and attaching a lookup window built from the same activity
 * and data field.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.UserTableField;
import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.form.component.window.builder.UserTableWindowBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("userTableFieldBuilder")
public class UserTableFieldBuilderImpl implements UserTableFieldBuilder {

    /**
     * Both collaborators are injected by Spring, so they stay null if this class is created
     * outside the container.
     */
    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private UserTableWindowBuilder userTableWindowBuilder;
    
    
    @Override
    public UserTableField build(ActivityInfo activityInfo, DataField dataField, boolean creating) {
	UserTableField field = new UserTableField();
	// The cast needs the text-field builder to return a UserTableField, such as the passed
	// instance, or it throws ClassCastException.
	field = (UserTableField) textFieldBuilder.build(field, activityInfo, dataField, creating);
	field.setTriggerCls("form-usertable-field-trigger");
	field.setUserTableWindow(buildUserTableWindow(activityInfo, dataField));
	return field;
    }

    private FieldWindow buildUserTableWindow(ActivityInfo activityInfo, DataField dataField) {
	return userTableWindowBuilder.build(activityInfo, dataField);
    }

}
