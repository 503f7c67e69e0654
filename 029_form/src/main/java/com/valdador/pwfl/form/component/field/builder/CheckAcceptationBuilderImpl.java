/*
 * Builds a hidden text area holding the given value, with its id and name both derived from a
 * number, and is tagged with the builder name "checkAcceptationBuilder".
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.stereotype.Builder;

@Builder("checkAcceptationBuilder")
public class CheckAcceptationBuilderImpl implements CheckAcceptationBuilder {

    @Override
    public TextArea build(String extAttrValue, int checkAcceptationNo) {
        TextArea field = new TextArea();

        // Id and name are the same string, so number 2 gives "check_acceptation_2" for both, and
        // passing the same number twice yields fields with duplicate ids.
        field.setId(this.buildName(checkAcceptationNo));
        field.setName(this.buildName(checkAcceptationNo));
        field.setHidden(true);
        field.setValue(extAttrValue);

        return field;
    }

    private String buildName(int checkAcceptationNo) {
        return "check_acceptation_" + String.valueOf(checkAcceptationNo);
    }
}
