/*
 * Overwrites every entry of a semicolon-separated column value with one value and stores the
 * result in the process context under the column's id. set reads the column id and its current
 * value from the first parameter and the value to assign from the second.
 * getValueInAllTablePositions splits the current value only to count its entries, fills each slot
 * with the new value, and getColumnListOfValues joins the slots back with ";". The map it returns
 * is the form's process context, changed in place.
 */
package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Ustawia status dostawy we wszystkich pozycjach", parameters={"Kolumna statusu dostawy", "Wartość przypisania"} )

public class UstawStatusDostawy implements VariablesSetter{
	
	  private static Logger log = Logger.getLogger(UstawStatusDostawy.class);

	@Override
	public Map<String, Object> set(AcceptanceActivityForm form, CustomParameter... parameters) {
		log.debug("*** UstawStatusDostawy ***");
		Map<String, Object> context = form.getProcessContext();
		
		// At least two parameters are required; the first names the column and carries its current
		// value, the second carries the value to assign.
		String columnId = parameters[0].getId();
		String columnValue = parameters[0].getValue();
		String valueToSet = parameters[1].getValue();
		
		log.debug("columnId: " +  columnId + ", columnValue: " + columnValue + ", valueToSet: " + valueToSet);
		String result = getValueInAllTablePositions(columnValue, columnId, valueToSet);
		
		log.debug("result: " +  result);
		context.put(columnId, result);
		
		return context;
	}

	private String getValueInAllTablePositions(String columnValue, String columnId,
			String valueToSet) {
		// String.split keeps empty middle entries but drops trailing ones: "a;;b" with "X" gives
		// "X;X;X", "a;b;" gives "X;X", and "" gives "X".
		String[] colArrayValues = columnValue.split(";");
		for(int i=0; i<colArrayValues.length; i++)
		{
			colArrayValues[i]=valueToSet;
		}
		return getColumnListOfValues(colArrayValues);
	}

	private String getColumnListOfValues(String[] colArrayValues) {
		StringBuffer buf = new StringBuffer("");
		for(int i=0; i<colArrayValues.length; i++)
		{
			// Puts the separator only between entries, so the output has no leading or trailing
			// ";".
			if(i==0)
			{
				buf.append(colArrayValues[i]);
			}
			else
			{
				buf.append(";");
				buf.append(colArrayValues[i]);
			}
		}
		return buf.toString();
	}

}
