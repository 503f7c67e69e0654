/*
 * Holds one activity id together with its list of accept button names, and Lombok generates the
 * accessors, equals, hashCode and toString.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.tools.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class ActivityButtonsPair {
    String activityId;
    List<String> acceptButtonNames;

    /**
     * Jackson can create the object through this annotated constructor, and the list is stored as
     * passed, without a copy.
     */
    public ActivityButtonsPair(@JsonProperty("activityId") String activityId,
                               @JsonProperty("acceptButtonNames") List<String> acceptButtonNames) {
        this.activityId = activityId;
        this.acceptButtonNames = acceptButtonNames;
    }
}
