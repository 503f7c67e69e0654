package com.valdador.pwfl.workflow.component.declaration;

/**
 * The condition under which a declared component runs.
 */
public class ConditionDeclaration {
}
