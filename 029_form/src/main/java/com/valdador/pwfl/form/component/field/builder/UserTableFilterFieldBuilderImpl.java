/*
 * Creates a filter input with the given name, its label placed above it, the default label width,
 * and key events switched on.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.UserTableFilterField;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.LabelAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;

@Builder("userTableFilterFieldBuilder")
public class UserTableFilterFieldBuilderImpl implements UserTableFilterFieldBuilder {

    @Override
    public UserTableFilterField build(ActivityInfo activityInfo, String label, String fieldName) {
        UserTableFilterField field = new UserTableFilterField();
        field.setName(fieldName);
        field.setFieldLabel(label);
        field.setLabelAlign(LabelAlignment.TOP);
        field.setWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        // Turned on so the field raises key events while the user types.
        field.setEnableKeyEvents(true);
        CSSStyle style = new CSSStyle();
        // CSS shorthand runs top, right, bottom, left, so this sets only a 10px left margin.
        style.setMargin("0 0 0 10px");
        field.setStyle(style);
        return field;
    }

}
