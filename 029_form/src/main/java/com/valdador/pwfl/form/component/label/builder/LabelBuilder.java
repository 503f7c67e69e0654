/*
 * Two-step label contract: build returns a bare label, which applyFormTemplate then fills from an
 * activity's template item.
 */
package com.valdador.pwfl.form.component.label.builder;

import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface LabelBuilder {

	Label build();
	
	Label applyFormTemplate(ActivityInfo activityInfo, Label label, Item item);
}
