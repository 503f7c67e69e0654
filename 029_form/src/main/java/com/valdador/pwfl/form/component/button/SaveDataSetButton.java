/*
 * Button component that holds three string settings: a process definition id and two message
 * texts. Each one is stored and returned unchanged by its own getter and setter pair.
 */
package com.valdador.pwfl.form.component.button;

/**
 * Component that allows to save some data from wizard to database.
 *
 */
public class SaveDataSetButton extends Button {

    /**
     * All three fields start null. No setter checks its argument, so null or empty strings are
     * kept as given.
     */
    private String pweNotAvailableMessage;
    private String successMessage;
    private String processDefId;

    public SaveDataSetButton() {
        super("savedatasetbutton");
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public String getPweNotAvailableMessage() {
        return pweNotAvailableMessage;
    }

    public void setPweNotAvailableMessage(String pweNotAvailableMessage) {
        this.pweNotAvailableMessage = pweNotAvailableMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

}
