/*
 * Contract for building an AuthorizationWindow, the specific subclass rather than a plain Window.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.AuthorizationWindow;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface AuthorizationWindowBuilder {

	AuthorizationWindow build(ActivityInfo activityInfo);

}
