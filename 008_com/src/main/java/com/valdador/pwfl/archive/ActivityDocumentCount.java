package com.valdador.pwfl.archive;

/**
 * Simple value object mapping aggregation result for number of documents per Activity.
 */
public record ActivityDocumentCount(String processId, String activityId, long count) {
}
