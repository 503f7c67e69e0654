package com.talrarex.struts.form.operationPanel;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * The name and description of the user's operation panel.
 */
@Getter
@Setter
public class OperationPanelForm extends ActionForm {

    private String panelName;
    private String panelDescription;
}
