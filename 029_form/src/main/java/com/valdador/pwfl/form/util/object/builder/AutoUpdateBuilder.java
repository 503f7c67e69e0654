/*
 * Contract for building a list of auto-update definitions from an activity and attribute text.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.AutoUpdate;

import java.util.List;

public interface AutoUpdateBuilder {

	public List<AutoUpdate> build(ActivityInfo activityInfo, String extAttrValue);
}
