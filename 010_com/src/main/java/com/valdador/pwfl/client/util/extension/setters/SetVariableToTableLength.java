/*
 * Sets a process variable to the number of rows in a table column, counted from its
 * semicolon-separated string.
 */
package com.valdador.pwfl.client.util.extension.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Ustawienie wartości podanego pola na liczbę wierszy podanej zmiennej z tabeli", parameters = { "Nazwa ustawianej zmiennej", "Nazwa zmiennej z tabeli do określenia liczby wierszy" })
public class SetVariableToTableLength implements VariablesSetter {

	public static Logger log = Logger.getLogger(SetVariableToTableLength.class);
	
    @Override
    public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameter) {

        Map<String, Object> hmResult = new HashMap<String, Object>();

        // Parameter 0's id names the variable to set, and parameter 1's value is the raw column
        // string.
        String variableToSet = customParameter[0].getId();
        String tableColumnValue = customParameter[1].getValue();
        
        log.debug("variableToSet:"+variableToSet);
        log.debug("tableColumnValue:"+tableColumnValue);

        // The -1 limit counts trailing empty rows: "a;b;" gives 3, and an empty string still gives
        // 1, so the result is never 0.
        String[] tableColumnValues = tableColumnValue.split(";", -1);

        // The count is stored as a String, not as a number.
        hmResult.put(variableToSet, String.valueOf(tableColumnValues.length));
        
        log.debug("hmResult:"+hmResult.toString());

        return hmResult;
    }
}
