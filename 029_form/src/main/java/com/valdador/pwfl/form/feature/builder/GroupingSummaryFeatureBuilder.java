/*
 * Contract for producing a grouping-summary grid feature whose labels depend on the given activity
 * context.
 */
package com.valdador.pwfl.form.feature.builder;

import com.valdador.pwfl.form.feature.GroupingSummaryFeature;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface GroupingSummaryFeatureBuilder {

    GroupingSummaryFeature build(ActivityInfo activityInfo);

}
