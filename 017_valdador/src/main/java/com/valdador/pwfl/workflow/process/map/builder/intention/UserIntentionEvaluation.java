/*
 * Carries an action string, its reasoning text and a confidence number.
 */
package com.valdador.pwfl.workflow.process.map.builder.intention;

public record UserIntentionEvaluation(String action, String reasoning, double confidence) {
}
