/*
 * Mutable pair of button text and click-event script string, both passed to the all-args
 * constructor.
 */
package com.valdador.pwfl.workflow.form.documentview.actions;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class DocumentViewAction {

    private String buttonText;
    private String clickEventJSMethod;
}
