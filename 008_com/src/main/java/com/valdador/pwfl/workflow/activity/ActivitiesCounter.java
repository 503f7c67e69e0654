/*
 * Single-method contract counting activities for a name and an activity list.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.List;

@FunctionalInterface
public interface ActivitiesCounter {

    long countActivities(String name, List<String> activities);

}
