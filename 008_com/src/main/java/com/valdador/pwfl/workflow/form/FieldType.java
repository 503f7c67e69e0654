/*
 * Enumerates the kinds of input field a workflow form can contain.
 */
package com.valdador.pwfl.workflow.form;

/*
 * Possible field types.
 */
public enum FieldType {
    TextField,
    DataChooser,
    CheckBox,
    RadioButton,
    DateField,
    DateTimeField,
    DecimalField,
    IntegerField,
    TextArea,
    ListBox,
    UserList,
    RoleUsers,
    Boolean
}
