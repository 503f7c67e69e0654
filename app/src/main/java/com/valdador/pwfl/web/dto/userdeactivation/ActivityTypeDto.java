package com.valdador.pwfl.web.dto.userdeactivation;

import com.valdador.pwfl.workflow.activity.ActivityType;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An activity of a role in the deactivation tree: whether the user holds one of its tasks, and the
 * users (or, when group is set, the groups) its tasks go to.
 */
@Getter
@Setter
@NoArgsConstructor
public class ActivityTypeDto {

    private String name;
    private String activityDefId;
    private boolean assigned;
    private boolean leaf = true;
    private List<String> assignments;
    private boolean group;

    public ActivityTypeDto(ActivityType activityType, boolean assigned) {
        this.name = activityType.getName();
        this.activityDefId = activityType.getActivityDefId();
        this.assigned = assigned;
    }
}
