package com.talrarex.struts.form.operationPanel;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * An element of the operation panel: its name and position, what it shows ("type|parameter", the
 * type's and the element's names for the page) and whether its items are counted.
 */
@Getter
@Setter
public class OperationPanelParametersForm extends ActionForm {

    private String panelId;
    private String name;
    private String type;
    private String typeParameter;
    private String typeParameterName;
    private Long position;
    private Boolean isCounted;
}
