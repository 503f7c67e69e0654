/*
 * Declares assembly of a FiltersFeature for an activity from a list of column data indexes.
 */
package com.valdador.pwfl.form.feature.builder;

import com.valdador.pwfl.form.feature.FiltersFeature;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface FiltersFeatureBuilder {

	FiltersFeature build(ActivityInfo activityInfo, List<String> dataIndexes);

}
