package com.valdador.pwfl.form.feature.builder;

import com.valdador.pwfl.form.feature.GroupingFeature;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Declares creation of a GroupingFeature for the given activity's context.
 */
public interface GroupingFeatureBuilder {

	GroupingFeature build(ActivityInfo activityInfo);

}
