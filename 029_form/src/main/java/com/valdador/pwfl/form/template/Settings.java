/*
 * Mutable settings holder; the Boolean flags are objects, so each may be null when unset.
 */
package com.valdador.pwfl.form.template;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Settings {
    private String documentsViewLocation;
    private Boolean showProcessAndActivityNames;
    private Boolean showComments;
    private Boolean hideSaveButton;
}
