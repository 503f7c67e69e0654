/*
 * Combines nested conditions into one expression by rendering each against the same process and
 * source activity, dropping those that yield nothing and joining the rest with one operator.
 */
package com.valdador.pwfl.api.workflow.process.map.transition.condition;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public final class GroupCondition extends Condition {
    private ConditionJoinType operator;
    private List<Condition> conditions;

    @Override
    public Optional<String> toConditionText(Process process, Activity sourceActivity) {
        if (conditions == null || conditions.isEmpty()) {
            return Optional.empty();
        }

        // Children that render empty are skipped, so the group shrinks rather than failing.
        List<String> conditionTexts = conditions.stream()
                .map(subCondition -> subCondition.toConditionText(process, sourceActivity))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();

        if (conditionTexts.isEmpty()) {
            return Optional.empty();
        }
        // A single remaining text is returned as is, without extra parentheses.
        if (conditionTexts.size() == 1) {
            return Optional.ofNullable(conditionTexts.get(0));
        }

        // Only AND gives &&; any other operator, null included, gives ||, so texts A and B give (
        // A || B ).
        String operator = this.operator == ConditionJoinType.AND ? " && " : " || ";
        String mergedConditionText = String.join(operator, conditionTexts);

        String conditionText = String.format("( %s )", mergedConditionText);
        return Optional.of(conditionText);
    }
}
