/*
 * Declares the contract for building a Container from an ActivityInfo; implementations decide its
 * contents.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ActivityInfoContainerBuilder {

	Container build(ActivityInfo activityInfo);
}
