/*
 * Three transition kinds, one direct and two split forms, with no behaviour attached.
 */
package com.valdador.pwfl.workflow.process.map;

public enum TransitionType {
    DIRECT, SPLIT_OR, SPLIT_AND
}
