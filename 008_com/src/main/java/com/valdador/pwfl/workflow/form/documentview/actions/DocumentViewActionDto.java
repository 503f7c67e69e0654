/*
 * Mutable action record of id, title and click-event script string, passed to the constructor in
 * that order.
 */
package com.valdador.pwfl.workflow.form.documentview.actions;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class DocumentViewActionDto {
    private String actionId;
    private String title;
    private String clickEventJSMethod;
}
