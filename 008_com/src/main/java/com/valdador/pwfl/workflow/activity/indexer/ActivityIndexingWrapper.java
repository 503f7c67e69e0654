/*
 * Exposes the Spring-managed ActivityIndexingService through a static accessor, so code that
 * cannot be injected reaches it through get(). The constructor stores the single wrapper,
 * release() clears it when the context closes, and each public method forwards its arguments to
 * the injected service. get() returns null before the bean is built and after its context has
 * closed.
 */
package com.valdador.pwfl.workflow.activity.indexer;

import com.valdador.pwfl.workflow.indexer.ElasticIndexingPriority;

import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class ActivityIndexingWrapper {

    /**
     * Set by the constructor and cleared by release(); the constructor's assertion keeps it to at
     * most one wrapper at a time.
     */
    private static ActivityIndexingWrapper instance;

    /**
     * Field injection happens after the constructor has run, so instance is already published
     * before this field is set.
     */
    @Autowired
    private ActivityIndexingService activityIndexingService;


    /**
     * Only one instance may be built while its context runs: instance is reset only when the context closes,
     * so a second construction fails the assertion with IllegalArgumentException.
     */
    public ActivityIndexingWrapper() {
        Assert.isNull(instance, "[Assertion failed] - the object argument must be null");
        instance = this;
    }

    /** Its context closes (the web application stops): a restart's context builds its own. */
    @PreDestroy
    void release() {
        instance = null;
    }

    /**
     * A reference kept across a context restart still points at the closed context's wrapper, not
     * the new one.
     */
    public static ActivityIndexingWrapper get() {
        return instance;
    }

    /**
     * Calls the service's two-argument overload directly rather than applying NORMAL here, so the
     * priority is left to the service.
     */
    public void indexAsync(String processId, String activityId) {
        activityIndexingService.indexAsync(processId, activityId);
    }

    public void indexAsync(String processId, String activityId, boolean forceSharkService) {
        // Defaults the priority to NORMAL and goes through the four-argument overload, so the
        // service's three-argument indexAsync is never reached from this wrapper.
        this.indexAsync(processId, activityId, forceSharkService, ElasticIndexingPriority.NORMAL);
    }

    public void indexAsync(String processId, String activityId, boolean forceSharkService, ElasticIndexingPriority priority) {
        activityIndexingService.indexAsync(processId, activityId, forceSharkService, priority);
    }

    public void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId) {
        activityIndexingService.appendIndexAsync(sharkTransaction, processId, activityId);
    }

    public void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId, boolean forceSharkService) {
        activityIndexingService.appendIndexAsync(sharkTransaction, processId, activityId, forceSharkService);
    }

    public void appendIndexAllActivitiesAsync(SharkTransaction sharkTransaction, String processId, boolean forceSharkService) {
        activityIndexingService.appendIndexAllActivitiesAsync(sharkTransaction, processId, forceSharkService);
    }

    /**
     * checkProcessing is passed on as the service's wait parameter.
     */
    public void indexSync(String processId, String activityId, boolean forceSharkService, boolean checkProcessing) {
        activityIndexingService.indexSync(processId, activityId, forceSharkService, checkProcessing);
    }

    public void indexSync(Map<String, List<String>> activityIdsMap, boolean forceSharkService) {
        activityIndexingService.indexSync(activityIdsMap, forceSharkService);
    }
    
}
