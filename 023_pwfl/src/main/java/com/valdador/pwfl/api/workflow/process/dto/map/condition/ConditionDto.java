/*
 * Abstract root of the condition transfer objects: Jackson reads the "type" property and picks
 * ButtonConditionDto for "button", SimpleConditionDto for "simple" or GroupConditionDto for
 * "group", and the sealed clause admits only these three subclasses.
 */
package com.valdador.pwfl.api.workflow.process.dto.map.condition;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "type"
)
@JsonSubTypes({@JsonSubTypes.Type(
    value = ButtonConditionDto.class,
    name = "button"
), @JsonSubTypes.Type(
    value = SimpleConditionDto.class,
    name = "simple"
), @JsonSubTypes.Type(
    value = GroupConditionDto.class,
    name = "group"
)})
public sealed abstract class ConditionDto permits ButtonConditionDto, SimpleConditionDto, GroupConditionDto {

    public ConditionDto() {
    }
}
