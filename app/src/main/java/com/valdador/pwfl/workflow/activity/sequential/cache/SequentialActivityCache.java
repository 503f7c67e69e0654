package com.valdador.pwfl.workflow.activity.sequential.cache;

import java.util.Optional;

/**
 * The sequences of activities a user goes through one after another, kept per session.
 */
public interface SequentialActivityCache {

	boolean isCached(SequentialCacheKeyId key, SequentialCacheSourceType sourceType);

	void cacheNextActivity(SequentialCacheKeyId key, SequentialCacheSourceType sourceType, SequentialActivity before,
			SequentialActivity after);

	Optional<SequentialActivity> findParentActivity(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			SequentialActivity activity);

	void markActivityAccepted(String processId, String activityId);

	void invalidate(String sessionId);

}
