/*
 * Renders a condition on one accept button as expression text, but only when the source activity
 * offers that button.
 */
package com.valdador.pwfl.api.workflow.process.map.transition.condition;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public final class ButtonCondition extends Condition {
    private String acceptButtonId;

    @Override
    public Optional<String> toConditionText(Process process, Activity sourceActivity) {
        // Empty when no accept button of the source activity matches; id save gives ( Action ==
        // 'save' ), with the id inserted as is.
        return sourceActivity.getAcceptButtons().stream()
                .filter(acceptButton -> acceptButton.getId().equals(this.acceptButtonId))
                .findFirst()
                .map(acceptButton -> String.format("( Action == '%s' )", this.acceptButtonId));
    }
}
