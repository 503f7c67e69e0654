/*
 * Contract for building the add-file window from activity information together with a
 * DocumentClass from the archive package.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface AddFileWindowBuilder {

	Window build(ActivityInfo activityInfo, DocumentClass documentClass);

}
