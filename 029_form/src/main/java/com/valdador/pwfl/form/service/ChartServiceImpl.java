/*
 * Loads chart data by creating the loader class named by dataLoader through reflection. It passes
 * that loader a ChartDataLoaderInfo built from the process, activity, user and locale. Any failure
 * while creating or running the loader is logged and turns into an empty list, so callers never
 * see a loader error.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.loader.ChartDataLoader;
import com.valdador.pwfl.form.util.object.ChartData;
import com.valdador.pwfl.form.util.object.ChartDataLoaderInfo;
import com.valdador.pwfl.form.util.object.builder.ChartDataLoaderInfoBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChartServiceImpl implements ChartService {

	public static final Logger log = Logger.getLogger(ChartServiceImpl.class);

	@Autowired
	private ChartDataLoaderInfoBuilder chartDataLoaderInfoBuilder;
	
	
	@Override
	public List<ChartData> getData(String dataLoader, String processId,
			String activityId, String userId, Locale locale) {
		// The info is built outside the try block, so exceptions from the builder reach the caller
		// instead of becoming an empty list.
		ChartDataLoaderInfo info = chartDataLoaderInfoBuilder.build(processId, activityId, userId, locale);
		try {
			ChartDataLoader chartDataLoader = buildChartDataLoader(dataLoader);
			return chartDataLoader.load(info);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<ChartData>();
		}
	}
	
	private ChartDataLoader buildChartDataLoader(String dataLoader)
			throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, SecurityException, ClassNotFoundException {
		// The class needs a public no-argument constructor and must implement ChartDataLoader.
		// Otherwise the exception is caught in getData.
		return (ChartDataLoader) Class.forName(dataLoader).getConstructor().newInstance();
	}
	
}
