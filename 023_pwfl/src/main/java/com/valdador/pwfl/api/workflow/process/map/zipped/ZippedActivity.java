/*
 * Pairs an Activity model with its ActivityElement and hands both to the generic Zipped base
 * unchanged.
 */
package com.valdador.pwfl.api.workflow.process.map.zipped;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.element.ActivityElement;

public class ZippedActivity extends Zipped<Activity, ActivityElement> {
    public ZippedActivity(Activity model, ActivityElement element) {
        super(model, element);
    }
}
