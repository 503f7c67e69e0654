package com.valdador.pwfl.workflow.activity.sequential.cache.activities;

import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;

/**
 * The sequence of the user's own activities, in one session.
 */
public record SequentialCacheKeyUserActivities(String sessionId) implements SequentialCacheKeyId {

}
