package com.valdador.pwfl.form.loader;

import com.valdador.pwfl.form.util.object.ChartData;
import com.valdador.pwfl.form.util.object.ChartDataLoaderInfo;

import java.util.List;

public interface ChartDataLoader {

	/**
	 * Loads the ChartData entries for the chart described by info.
	 */
	List<ChartData> load(ChartDataLoaderInfo info);

}
