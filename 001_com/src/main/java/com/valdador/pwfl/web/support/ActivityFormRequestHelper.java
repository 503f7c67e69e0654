package com.valdador.pwfl.web.support;

import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.Date;
import java.util.function.BiConsumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Shared logic for building {@code activityActivatedTime} / {@code activityAcceptedTime}
 * request attributes.
 *
 * Values are stored as epoch milliseconds.
 */
@Slf4j
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ActivityFormRequestHelper {

    /** Request attribute: activity "activated" time in epoch millis. */
    public static final String ACTIVITY_ACTIVATED_TIME = "activityActivatedTime";

    /** Request attribute: activity "accepted" time in epoch millis. */
    public static final String ACTIVITY_ACCEPTED_TIME = "activityAcceptedTime";

    /**
     * Gives access to activities by process id and activity id.
     */
    private final ActivityService activityService;

    /**
     * Resolves activity times for the given process/activity ids and stores them
     * via the supplied attribute sink (typically {@code request::setAttribute}).
     *
     * Values are serialized as epoch milliseconds.
     */
    public void setActivityTimes(BiConsumer<String, Object> setAttribute, String processId, String activityId) {
        // Null here means loading the activity failed and was logged. No attributes are set in
        // that case.
        Activity activity = resolveActivity(processId, activityId);
        if (activity == null) {
            return;
        }
        // The accepted time comes from the activity's started time.
        applyActivityTimes(setAttribute, activity.getActivatedTime(), activity.getStartedTime());
    }

    /**
     * Stores activity times as epoch milliseconds (raw values) via the supplied attribute sink.
     */
    public static void applyActivityTimes(BiConsumer<String, Object> setAttribute, Date activatedTime, Date acceptedTime) {
        // Each attribute is set only when its time is present and positive. A missing value leaves
        // any earlier attribute untouched rather than clearing it.
        setIfPresent(setAttribute, ACTIVITY_ACTIVATED_TIME, toEpochMillis(activatedTime));
        setIfPresent(setAttribute, ACTIVITY_ACCEPTED_TIME, toEpochMillis(acceptedTime));
    }

    private Activity resolveActivity(String processId, String activityId) {
        // Blank ids fail at once with IllegalArgumentException, before the service is called.
        Assert.hasText(processId, "processId must not be blank");
        Assert.hasText(activityId, "activityId must not be blank");

        Activity activity;
        // Only errors raised while loading are downgraded to a warning. The caller then skips the
        // attributes.
        try {
            activity = activityService.getActivity(processId, activityId);
        } catch (RuntimeException e) {
            log.warn("Cannot load activity times for processId={}, activityId={}", processId, activityId, e);
            return null;
        }

        // This check is outside the try, so an activity that is not found still throws
        // IllegalArgumentException to the caller.
        Assert.notNull(activity, () -> String.format(
                "Activity not found for processId=%s, activityId=%s", processId, activityId));
        return activity;
    }

    private static Long toEpochMillis(Date date) {
        if (date == null) {
            return null;
        }
        long millis = date.getTime();
        // Zero or negative millis (the epoch itself or earlier) count as unset, like null.
        if (millis <= 0) {
            return null;
        }
        return Long.valueOf(millis);
    }

    private static void setIfPresent(BiConsumer<String, Object> setAttribute, String name, Long millis) {
        if (millis != null) {
            setAttribute.accept(name, millis);
        }
    }
}
