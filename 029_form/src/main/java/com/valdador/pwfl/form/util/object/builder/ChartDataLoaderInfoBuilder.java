/*
 * Contract for assembling chart data loader context from process, activity, user and locale.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ChartDataLoaderInfo;

import java.util.Locale;

public interface ChartDataLoaderInfoBuilder {

	ChartDataLoaderInfo build(String processId, String activityId, String userId, Locale locale);
	
}
