/*
 * Sets one process variable to the entries of a table value column from every row whose
 * check-column entry equals a given value, joined with semicolons. Each column arrives as a
 * semicolon-separated string with one part per row.
 */
package com.valdador.pwfl.client.util.extension.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.HashMap;
import java.util.Map;

@Setter(description = "Ustawienie wartości podanego pola na wartość pola z tabeli ze wszystkich wierszy dla których spełniony jest warunek", 
			parameters = { "Nazwa ustawianej zmiennej", "Nazwa zmiennej z wartością do ustawienia", "Nazwa zmiennej z wartością warunkową", "Wartość warunku" })
public class SetProcessVariableForAllTableCondition implements VariablesSetter {

    @Override
    public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameter) {
    	
    	Map<String, Object> hmResult = new HashMap<String, Object>();
    	
    	// Parameter 0 gives the name (its id) of the variable to set. Parameters 1 to 3 give,
    	// through getValue, the value column, the check column and the value to compare.
    	String variableToSet = customParameter[0].getId();
    	StringBuilder sbValueToSet = new StringBuilder();
    	String tableColumnValue = customParameter[1].getValue();
    	String tableColumnValueToCheck = customParameter[2].getValue();
    	String tableColumnCompareValue = customParameter[3].getValue();
    	// The -1 limit keeps trailing empty parts so rows keep their positions: "a;;" has three
    	// rows. The value column needs at least as many rows as the check column, or the indexing
    	// throws.
    	String[] tableColumnValues = tableColumnValue.split(";", -1);
    	String[] tableColumnValuesToCheck = tableColumnValueToCheck.split(";", -1);
    	
    	for(int i = 0; i<tableColumnValuesToCheck.length; i++)
    	{
    		String columnValue = tableColumnValues[i];
    		String columnValuesToCheck = tableColumnValuesToCheck[i];
    		
    		// The match is exact and case-sensitive. Example: values "A;B;C", check "1;2;1" and
    		// condition "1" give "A;C".
    		if(columnValuesToCheck.compareTo(tableColumnCompareValue)==0)
    		{
    			// A separator is added only once something has been collected, so an empty first
    			// match leaves no leading semicolon.
    			if(sbValueToSet.length()>0)
    				sbValueToSet.append(";");
    			sbValueToSet.append(columnValue);
    		}
    	}
    	
    	// The variable is set even when nothing matches, and then it is an empty string.
    	hmResult.put(variableToSet, sbValueToSet.toString());
    	
    	return hmResult;
    }
}
