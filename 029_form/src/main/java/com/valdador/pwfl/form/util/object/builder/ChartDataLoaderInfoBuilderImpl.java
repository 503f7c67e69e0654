/*
 * Copies the process, activity and user ids and the locale into a fresh ChartDataLoaderInfo
 * without checking or transforming them, so null arguments pass through as given.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ChartDataLoaderInfo;

import java.util.Locale;

@Builder("chartDataLoaderInfoBuilder")
public class ChartDataLoaderInfoBuilderImpl implements ChartDataLoaderInfoBuilder {

	@Override
	public ChartDataLoaderInfo build(String processId, String activityId, String userId, Locale locale) {
		ChartDataLoaderInfo info = new ChartDataLoaderInfo();
		info.setProcessId(processId);
		info.setActivityId(activityId);
		info.setUserId(userId);
		info.setLocale(locale);
		return info;
	}

}
