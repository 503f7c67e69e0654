package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.SaveChartButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/** The Interface SaveChartButtonBuilder. */
public interface SaveChartButtonBuilder {

	/**
	 * Creates the button.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the save chart button
	 */
	public SaveChartButton build(ActivityInfo activityInfo);

}
