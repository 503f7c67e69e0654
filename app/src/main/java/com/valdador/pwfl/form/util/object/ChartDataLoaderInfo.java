package com.valdador.pwfl.form.util.object;

import java.util.Locale;
import lombok.Getter;
import lombok.Setter;

/**
 * What a chart data loader is called with: the activity, the user and the language.
 */
@Getter
@Setter
public class ChartDataLoaderInfo {

	private String activityId;
	private Locale locale;
	private String processId;
	private String userId;

}
