/*
 * Contract for loading chart data for a process activity and user through a named loader class.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.util.object.ChartData;

import java.util.List;
import java.util.Locale;

public interface ChartService {

	List<ChartData> getData(String dataloaderClass, String processId, String activityId, String userId, Locale locale);
	
}
