/*
 * A condition that combines nested conditions, which may themselves be groups, so a condition tree
 * of any depth travels as one JSON value. The join type is the domain ConditionJoinType from the
 * transition condition package, not ConditionJoinTypeDto. Jackson fills both fields through the
 * constructor names in ConstructorProperties.
 */
package com.valdador.pwfl.api.workflow.process.dto.map.condition;

import com.valdador.pwfl.api.workflow.process.map.transition.condition.ConditionJoinType;

import java.beans.ConstructorProperties;
import java.util.List;

public final class GroupConditionDto extends ConditionDto {

    private ConditionJoinType conditionJoinType;
    /**
     * Entries may be any ConditionDto subtype; the list reference is kept as passed, not copied.
     */
    private List<ConditionDto> conditions;

    public ConditionJoinType getConditionJoinType() {
        return this.conditionJoinType;
    }

    public List<ConditionDto> getConditions() {
        return this.conditions;
    }

    public void setConditionJoinType(ConditionJoinType conditionJoinType) {
        this.conditionJoinType = conditionJoinType;
    }

    public void setConditions(List<ConditionDto> conditions) {
        this.conditions = conditions;
    }

    @ConstructorProperties({"conditionJoinType", "conditions"})
    public GroupConditionDto(ConditionJoinType conditionJoinType, List<ConditionDto> conditions) {
        this.conditionJoinType = conditionJoinType;
        this.conditions = conditions;
    }
}
