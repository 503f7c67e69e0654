package com.valdador.pwfl.workflow.activity.sequential.cache.view;

import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;

/**
 * The sequence of the activities of one view, in one session.
 */
public record SequentialCacheKeyViewId(String sessionId, Long viewId) implements SequentialCacheKeyId {

}
