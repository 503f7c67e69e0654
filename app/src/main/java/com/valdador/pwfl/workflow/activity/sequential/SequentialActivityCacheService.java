package com.valdador.pwfl.workflow.activity.sequential;

import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;

/**
 * Drops a sequence of activities the user went through (a view's or the user's activities').
 */
public interface SequentialActivityCacheService {

	void invalidate(SequentialCacheKeyId key, SequentialCacheSourceType sourceType);

}
