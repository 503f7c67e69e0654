/*
 * Declares a state that exposes a path and a value as strings.
 */
package com.valdador.pwfl.workflow.activity;

public interface UserActivityState {

    String getPath();
    String getValue();

}
