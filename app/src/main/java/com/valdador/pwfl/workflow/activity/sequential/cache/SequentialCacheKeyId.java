package com.valdador.pwfl.workflow.activity.sequential.cache;

/**
 * The key of a cached sequence of activities; it belongs to one session.
 */
public interface SequentialCacheKeyId {

	String sessionId();

}
