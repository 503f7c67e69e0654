/*
 * Declares how activities get indexed: asynchronously with an optional priority, appended to a
 * given Shark transaction for one activity or for all of a process's activities, or synchronously
 * for one activity or for a map of activity id lists.
 */
package com.valdador.pwfl.workflow.activity.indexer;

import com.valdador.pwfl.workflow.indexer.ElasticIndexingPriority;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

public interface ActivityIndexingService {

    void indexAsync(String processId, String activityId);

    void indexAsync(String processId, String activityId, boolean forceSharkService);

    /**
     * ActivityIndexingWrapper's three-argument indexAsync reaches the service through this
     * overload, passing ElasticIndexingPriority.NORMAL.
     */
    void indexAsync(String processId, String activityId, boolean forceSharkService, ElasticIndexingPriority priority);

    void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId);

    void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId, boolean forceSharkService);

    void appendIndexAllActivitiesAsync(SharkTransaction sharkTransaction, String processId, boolean forceSharkService);

    void indexSync(String processId, String activityId, boolean forceSharkService, boolean wait);

    void indexSync(Map<String, List<String>> activityIdsMap, boolean forceSharkService);
}
