/*
 * Exposes HTTP endpoints under form/sequential that step forward or backward through a sequence of
 * activities, drop a cached sequence, and report whether the feature is enabled. Each stepping or
 * invalidation request turns its acceptanceSource text into a SequentialCacheSourceType and builds
 * a cache key from the HTTP session id, adding the view id for VIEW sources, so each session keeps
 * its own sequence. Stepping sends that key, the source type, the current activity and the current
 * UserContext user name to SequentialActivityService. Invalidation sends only the key and source
 * type to SequentialActivityCacheService. Every result is written straight to the response body.
 */
package com.valdador.pwfl.form.web.controller.sequential;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.activity.sequential.SequentialActivityCacheService;
import com.valdador.pwfl.workflow.activity.sequential.SequentialActivityService;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;
import com.valdador.pwfl.workflow.activity.sequential.cache.activities.SequentialCacheKeyUserActivities;
import com.valdador.pwfl.workflow.activity.sequential.cache.view.SequentialCacheKeyViewId;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("form/sequential")
public class SequentialActivityController {

    @Autowired
    private SequentialActivityService sequentialActivityService;

    @Autowired
    private SequentialActivityCacheService sequentialActivityCacheService;

    @ResponseBody
    @RequestMapping("next")
    public SequentialActivityResponse getNext(@RequestParam String processId,
                                              @RequestParam String activityId,
                                              @RequestParam(required = false) Long viewId,
                                              @RequestParam String acceptanceSource,
                                              HttpSession session) {
        String username = UserContext.current().getUser().getUserName();
        // Upper-casing makes the parameter case-insensitive, so "view" maps to VIEW. A name
        // matching no constant makes valueOf throw IllegalArgumentException before any service
        // call.
        SequentialCacheSourceType sequentialCacheSourceType = SequentialCacheSourceType.valueOf(acceptanceSource.toUpperCase());
        SequentialCacheKeyId cacheKey = null;
        String sessionId = session.getId();
        // The key stays null when the source is VIEW without a viewId, or is a type other than
        // VIEW or USER_ACTIVITIES. The null key is still handed to the service.
        if (sequentialCacheSourceType == SequentialCacheSourceType.VIEW && viewId != null) {
            cacheKey = new SequentialCacheKeyViewId(sessionId, viewId);
        } else if (sequentialCacheSourceType == SequentialCacheSourceType.USER_ACTIVITIES) {
            cacheKey = new SequentialCacheKeyUserActivities(sessionId);
        }
        // The current position is sent as a new SequentialActivity built from the request's
        // process and activity ids, together with the user name.
        Optional<SequentialActivity> optionalActivity = sequentialActivityService.next(cacheKey, sequentialCacheSourceType,
                new SequentialActivity(processId, activityId), username);
        // An empty Optional becomes exists=false with a null activity, so callers read exists
        // instead of relying on the HTTP status.
        return optionalActivity.map(activity -> new SequentialActivityResponse(true, activity))
                .orElseGet(() -> new SequentialActivityResponse(false));
    }

    @ResponseBody
    @RequestMapping("previous")
    public SequentialActivityResponse getPrevious(@RequestParam String processId,
                                                  @RequestParam String activityId,
                                                  @RequestParam(required = false) Long viewId,
                                                  @RequestParam String acceptanceSource,
                                                  HttpSession session) {
        String username = UserContext.current().getUser().getUserName();
        SequentialCacheSourceType sequentialCacheSourceType = SequentialCacheSourceType.valueOf(acceptanceSource.toUpperCase());
        SequentialCacheKeyId cacheKey = null;
        String sessionId = session.getId();
        if (sequentialCacheSourceType == SequentialCacheSourceType.VIEW && viewId != null) {
            cacheKey = new SequentialCacheKeyViewId(sessionId, viewId);
        } else if (sequentialCacheSourceType == SequentialCacheSourceType.USER_ACTIVITIES) {
            cacheKey = new SequentialCacheKeyUserActivities(sessionId);
        }
        Optional<SequentialActivity> optionalActivity = sequentialActivityService.previous(cacheKey, sequentialCacheSourceType,
                new SequentialActivity(processId, activityId), username);
        return optionalActivity.map(activity -> new SequentialActivityResponse(true, activity))
                .orElseGet(() -> new SequentialActivityResponse(false));
    }

    @ResponseBody
    @RequestMapping(value = "view/{viewId}/invalidate", method = RequestMethod.PATCH)
    public RestResult invalidate(HttpServletRequest request,
                                 @PathVariable Long viewId,
                                 @RequestParam String acceptanceSource) {
        SequentialCacheSourceType sequentialCacheSourceType = SequentialCacheSourceType.valueOf(acceptanceSource.toUpperCase());
        SequentialCacheKeyId cacheKey = null;
        // getSession(false) reuses the existing session instead of creating a new one, so the id
        // matches the one the stepping endpoints used for their keys.
        String sessionId = request.getSession(false).getId();
        if (sequentialCacheSourceType == SequentialCacheSourceType.VIEW && viewId != null) {
            cacheKey = new SequentialCacheKeyViewId(sessionId, viewId);
        } else if (sequentialCacheSourceType == SequentialCacheSourceType.USER_ACTIVITIES) {
            cacheKey = new SequentialCacheKeyUserActivities(sessionId);
        }
        sequentialActivityCacheService.invalidate(cacheKey, sequentialCacheSourceType);
        // Success is reported whenever invalidate returns without throwing.
        return new RestResult(true);
    }

    @ResponseBody
    @RequestMapping(value = "enabled", method = RequestMethod.GET)
    public Boolean isFeatureEnabled() {
        return sequentialActivityService.hasFeature();
    }

}
