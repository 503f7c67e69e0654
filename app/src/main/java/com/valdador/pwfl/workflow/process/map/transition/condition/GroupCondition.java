/*
 * Builds expression text for a group from the non-null texts of its members. A single text comes
 * back unwrapped, and several are joined inside parentheses.
 */
package com.valdador.pwfl.workflow.process.map.transition.condition;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Conditions joined with AND or OR; an empty group has no text.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GroupCondition extends Condition {

    private ConditionJoinType operator;
    private List<Condition> conditions;

    @Override
    public String toConditionText() {
        if (conditions == null) {
            return null;
        }
        List<String> texts = conditions.stream().map(Condition::toConditionText).filter(Objects::nonNull).toList();
        if (texts.isEmpty()) {
            return null;
        }
        // Any operator other than AND, null included, joins with ||; for example, texts a and b
        // under AND give "( a && b )".
        return texts.size() == 1 ? texts.get(0)
                : "( " + String.join(operator == ConditionJoinType.AND ? " && " : " || ", texts) + " )";
    }
}
