package com.valdador.pwfl.workflow.activity.sequential.cache;

import java.util.List;

/**
 * Gives the activities of a sequence from begin, at most end of them, as their source lists them.
 */
@FunctionalInterface
public interface SequentialActivityProvider {

	List<SequentialActivity> getActivities(int begin, int end);
}
