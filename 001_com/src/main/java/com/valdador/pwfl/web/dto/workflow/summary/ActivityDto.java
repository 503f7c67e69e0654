/*
 * Carries an XPDL activity's definition id and name as a plain bean; the Activity constructor
 * copies both straight from the Shark element.
 */
package com.valdador.pwfl.web.dto.workflow.summary;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.enhydra.shark.xpdl.elements.Activity;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ActivityDto {

    private String activityDefId;
    private String name;

    public ActivityDto(Activity activity) {
        activityDefId = activity.getId();
        name = activity.getName();
    }
}
