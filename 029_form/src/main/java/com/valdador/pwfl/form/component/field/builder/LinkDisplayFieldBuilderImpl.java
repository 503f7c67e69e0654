/*
 * Builds a link display field by letting the text field builder apply its full setup to a new
 * LinkDisplayField, then adding the link-display-field style class.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.LinkDisplayField;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("linkDisplayFieldBuilder")
public class LinkDisplayFieldBuilderImpl implements LinkDisplayFieldBuilder {

    @Autowired
    private TextFieldBuilder textFieldBuilder;

    @Override
    public LinkDisplayField build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        LinkDisplayField field = new LinkDisplayField();

        // The cast relies on the text field builder handing back the LinkDisplayField instance it
        // was given.
        field = (LinkDisplayField) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        field.addCls("link-display-field");

        return field;
    }
}
