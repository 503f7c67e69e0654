package stub.elastic;

import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingService;
import com.valdador.pwfl.workflow.indexer.ElasticIndexingPriority;
import com.valdador.pwfl.workflow.process.indexer.ProcessIndexingService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Elasticsearch index of processes and activities, at the seam the core calls
 * (ActivityIndexingService, ProcessIndexingService behind the indexing wrappers). No Elasticsearch
 * server can be had here, so nothing is indexed: each request is only logged. Declared in
 * applicationContext.xml; 031_indexer's services take its place when they join the build.
 */
public class ElasticIndexingStandIn implements ActivityIndexingService, ProcessIndexingService {

    private static final Logger log = LoggerFactory.getLogger(ElasticIndexingStandIn.class);

    private void skip(String what, Object... ids) {
        log.debug("No Elasticsearch: {} {} not indexed", what, Arrays.toString(ids));
    }

    @Override
    public void indexAsync(String processId, String activityId) {
        skip("activity", processId, activityId);
    }

    @Override
    public void indexAsync(String processId, String activityId, boolean forceSharkService) {
        skip("activity", processId, activityId);
    }

    @Override
    public void indexAsync(String processId, String activityId, boolean forceSharkService, ElasticIndexingPriority priority) {
        skip("activity", processId, activityId);
    }

    @Override
    public void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId) {
        skip("activity", processId, activityId);
    }

    @Override
    public void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId, boolean forceSharkService) {
        skip("activity", processId, activityId);
    }

    @Override
    public void appendIndexAllActivitiesAsync(SharkTransaction sharkTransaction, String processId, boolean forceSharkService) {
        skip("activities of process", processId);
    }

    @Override
    public void indexSync(String processId, String activityId, boolean forceSharkService, boolean wait) {
        skip("activity", processId, activityId);
    }

    @Override
    public void indexSync(Map<String, List<String>> activityIdsMap, boolean forceSharkService) {
        skip("activities", activityIdsMap);
    }

    @Override
    public void indexAsync(String processId) {
        skip("process", processId);
    }

    @Override
    public void indexAsync(String processId, boolean forceSharkService) {
        skip("process", processId);
    }

    @Override
    public void appendIndexAsync(SharkTransaction tran, String processId) {
        skip("process", processId);
    }

    @Override
    public void appendIndexAsync(SharkTransaction tran, String processId, boolean forceSharkService) {
        skip("process", processId);
    }

    @Override
    public void indexSync(String processId, boolean forceSharkService) {
        skip("process", processId);
    }

    @Override
    public void indexSync(List<String> processIds, boolean forceSharkService) {
        skip("processes", processIds);
    }

    @Override
    public void deleteWithActivitiesSync(List<String> processIds) {
        skip("deletion of processes", processIds);
    }
}
