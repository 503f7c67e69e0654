package com.valdador.pwfl.web.dto.activity;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An acceptance of an activity: the activity, the values of its variables, the name of the
 * acceptance button, and whether another user's concurrent acceptance may be overridden.
 */
@Getter
@Setter
@NoArgsConstructor
public class AcceptActivityDto {

    private String processId;
    private String activityId;
    private Map<String, Object> contextMap = new HashMap<>();
    private String actionName;
    private Boolean overrideAcceptConcurrently;
}
