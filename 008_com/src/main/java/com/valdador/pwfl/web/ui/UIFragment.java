/*
 * UI fragment kinds, each mapped to a lowercase, hyphenated identifier string returned by id().
 */
package com.valdador.pwfl.web.ui;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum UIFragment {
    FORM("form"),
    HISTORY("history"),
    PWE("pwe"),
    DATASOURCE("data-source"),
    SCHEDULED_TASK("scheduled-task");

    private String id;

    public String id() {
        return id;
    }
}
