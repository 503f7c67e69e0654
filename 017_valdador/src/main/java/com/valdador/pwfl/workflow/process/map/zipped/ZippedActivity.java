/*
 * Binds Zipped to an Activity model and its ActivityElement, adding nothing but the typed
 * constructor.
 */
package com.valdador.pwfl.workflow.process.map.zipped;

import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.element.ActivityElement;

public class ZippedActivity extends Zipped<Activity, ActivityElement> {

    public ZippedActivity(final Activity model, final ActivityElement element) {
        super(model, element);
    }

}
