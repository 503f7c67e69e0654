/*
 * Lists the UI fragments an action may appear in, each flagged as form or not and mapped to a
 * UIFragment.
 */
package com.valdador.pwfl.workflow.form.action;

import com.valdador.pwfl.web.ui.UIFragment;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ActionUIFragment {

    FORM(true, UIFragment.FORM),
    HISTORY(false, UIFragment.HISTORY),
    FORM_MOBILE(true, UIFragment.FORM);

    private boolean form;
    private UIFragment uiFragment;

}
