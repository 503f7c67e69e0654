package com.valdador.pwfl.workflow.process.map.transition.condition;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A transition's condition, as the text of an XPDL transition condition.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SimpleCondition.class, name = "simple"),
        @JsonSubTypes.Type(value = GroupCondition.class, name = "group")
})
public abstract class Condition {

    public abstract String toConditionText();
}
