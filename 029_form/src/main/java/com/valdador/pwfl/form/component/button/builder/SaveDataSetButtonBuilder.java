package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.SaveDataSetButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/** The Interface SaveDataSetButtonBuilder. */
public interface SaveDataSetButtonBuilder {

	/**
	 * Creates the button.
	 *
	 * @param activityInfo the activity info
	 * @return the save data set button
	 */
	public SaveDataSetButton build(ActivityInfo activityInfo);
}
