/*
 * Configuration bean for one column of a variable set table; Lombok generates a getter and setter
 * for each field, and the class has no logic of its own.
 */
package com.valdador.pwfl.form.component.gadget.variableset;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.workflow.variable.type.ExtendedVariableType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VariableSetColumn extends Column {
    private String dateFormat;
    private Integer decimalPrecision;
    private String decimalSeparator;
    private String description;
    private String floatFormat;
    /**
     * These flags are Boolean wrappers, so an unset flag stays null rather than false, and readers
     * must allow for null.
     */
    private Boolean isDateColumn;
    private Boolean isFloatColumn;
    private Boolean isIntegerColumn;
    private Boolean isCheckboxColumn;
    private Boolean readOnly;
    private String checkboxValue;
    private String thousandSeparator;
    private String variableName;
    private Type<?> variableType;
    private ExtendedVariableType extendedVariableType;
    private String summaryType;

    /**
     * Lets a subclass pass its own xtype instead of the fixed one the public constructor uses.
     */
    protected VariableSetColumn(String xtype) {
        super(xtype);
    }

    public VariableSetColumn() {
        super("variablesetcolumn");
    }
}
