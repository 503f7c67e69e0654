/*
 * Mutable bean holding comment text with activity and process identifiers; Lombok generates
 * accessors.
 */
package com.valdador.pwfl.form.web.form;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommentForm {
    private String activityId;
    private String comment;
    private String processId;
}
