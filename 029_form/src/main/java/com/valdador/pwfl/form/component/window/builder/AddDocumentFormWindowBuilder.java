/*
 * Contract for building the add-document-form window from the given activity information.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface AddDocumentFormWindowBuilder {

	Window build(ActivityInfo activityInfo);
}
