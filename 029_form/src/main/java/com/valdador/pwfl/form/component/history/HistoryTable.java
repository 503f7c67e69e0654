/*
 * A grid panel component that also carries a process id, which is read and written only through
 * its getter and setter.
 */
package com.valdador.pwfl.form.component.history;

import com.valdador.pwfl.form.component.panel.GridPanel;

public class HistoryTable extends GridPanel {

    /**
     * Stays null until setProcessId is called.
     */
    private String processId;

    public HistoryTable() {
        super("historytable");
    }
    
    
    // Getters and setters

    @SuppressWarnings("unused")
    public String getProcessId() {
        return processId;
    }
    
    public void setProcessId(String processId) {
        this.processId = processId;
    }

}
