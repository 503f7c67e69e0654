/*
 * Contract for building a user-table form field from activity information and an XPDL data field
 * definition.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.UserTableField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface UserTableFieldBuilder {

    public UserTableField build(ActivityInfo activityInfo, DataField dataField, boolean creating);

}
