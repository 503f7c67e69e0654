package com.valdador.pwfl.workflow.activity.sequential.cache;

import java.util.List;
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

	/**
	 * Keeps the page of activities (from start, limit of them) as a sequence: each activity is reached
	 * from the one before it; the provider gives further ones of the same source.
	 */
	void cacheResults(SequentialCacheKeyId key, SequentialCacheSourceType sourceType, SequentialActivityProvider provider,
			int start, int limit, List<SequentialActivity> activities);

}
