/*
 * Base of the three kinds of transition condition. JSON picks the subclass by the "type" property.
 * Each kind renders itself into condition text, given the process and the transition's source
 * activity, and returns an empty Optional when it cannot.
 */
package com.valdador.pwfl.api.workflow.process.map.transition.condition;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Optional;

/**
 * A transition's condition; empty text when it cannot be written for the process.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // The permits list and these subtype names must change together: a new kind needs an entry
        // in both.
        @JsonSubTypes.Type(value = ButtonCondition.class, name = "button"),
        @JsonSubTypes.Type(value = SimpleCondition.class, name = "simple"),
        @JsonSubTypes.Type(value = GroupCondition.class, name = "group")
})
public sealed abstract class Condition permits ButtonCondition, SimpleCondition, GroupCondition {

    public abstract Optional<String> toConditionText(Process process, Activity sourceActivity);
}
