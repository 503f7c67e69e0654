/*
 * Declares how to step forward and back through a sequence of activities kept under a session key
 * and source type, and how to check whether a user may open an activity.
 * SequentialActivityServiceImpl answers next only for the user's own activities, and answers
 * previous from the cache of where each activity was reached from.
 */
package com.valdador.pwfl.workflow.activity.sequential;

import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;

import java.util.Optional;

/**
 * Working through activities one after another: the next and previous activity of a sequence.
 * Optional: the form uses it only when the feature is there.
 */
public interface SequentialActivityService {

	/**
	 * SequentialActivityServiceImpl returns false here, so callers that check it leave the feature
	 * off.
	 */
	boolean hasFeature();

	boolean canOpenActivity(String processId, String activityId, String userName);

	Optional<SequentialActivity> next(SequentialCacheKeyId key, SequentialCacheSourceType sourceType, String processId,
			String activityId, String userName);

	Optional<SequentialActivity> previous(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			String processId, String activityId, String userName);

	/**
	 * Delegates with the activity's process and activity ids; its accepted flag plays no part in
	 * the lookup.
	 */
	default Optional<SequentialActivity> next(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			SequentialActivity activity, String userName) {
		return next(key, sourceType, activity.getProcessId(), activity.getActivityId(), userName);
	}

	default Optional<SequentialActivity> previous(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			SequentialActivity activity, String userName) {
		return previous(key, sourceType, activity.getProcessId(), activity.getActivityId(), userName);
	}

}
