package com.valdador.pwfl.workflow.activity.sequential.cache;

/**
 * How a sequence of activities is gone through.
 */
public enum SequentialCacheSourceType {

	USER_ACTIVITIES, VIEW

}
