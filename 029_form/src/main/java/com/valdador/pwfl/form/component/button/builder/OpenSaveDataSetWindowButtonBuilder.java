package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.OpenSaveDataSetWindowButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/** The Interface OpenSaveDataSetWindowButtonBuilder. */
public interface OpenSaveDataSetWindowButtonBuilder {

	/**
	 * Creates the button.
	 *
	 * @param activityInfo the activity info
	 * @return the open save data set window button
	 */
	public OpenSaveDataSetWindowButton build(ActivityInfo activityInfo);
	
}
