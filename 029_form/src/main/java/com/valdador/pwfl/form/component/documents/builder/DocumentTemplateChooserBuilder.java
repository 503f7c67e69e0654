/*
 * Contract for building a DocumentTemplateChooser from the ActivityInfo that the caller supplies.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentTemplateChooser;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DocumentTemplateChooserBuilder {

    DocumentTemplateChooser build(ActivityInfo activityInfo);
}
