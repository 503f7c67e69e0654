/*
 * Describes an error for one cell of a table, located by table id, row index and variable id,
 * together with its message.
 */
package com.valdador.pwfl.form.util.object;

public class VariableSetErrorCell {

    /**
     * A primitive int, so it reads as 0 when never set, unlike the string fields, which read as
     * null.
     */
    private int rowIndex;
    
    private String tableId;
    
    private String variableId;
    
    private String message;

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getVariableId() {
        return variableId;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
