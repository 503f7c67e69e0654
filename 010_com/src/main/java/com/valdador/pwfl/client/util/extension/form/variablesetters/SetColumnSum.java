/*
 * Sums one table column that is stored as a single semicolon-separated string in the process
 * context, and writes the total to another variable. The values and the total both use a decimal
 * comma; for example "12,5;7;;0,5" gives 20.0, which is saved as "20,0".
 */
package com.valdador.pwfl.client.util.extension.form.variablesetters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.HashMap;
import java.util.Map;

@Setter(description = "Klasa ustawiająca sume wybranej kolumny z tabelki", parameters = {"variableToSum", "variableToSave"})
public class SetColumnSum implements VariablesSetter {

	@Override
	public Map<String, Object> set(AcceptanceActivityForm form, CustomParameter... parameters) {
		
		String sVariableToSumId = parameters[0].getId(); //id zmiennej do sumowania
		// The first parameter names the column to sum, and the second parameter names the variable
		// that receives the total.
		String sVariableToSumValue = (String) form.getProcessContext().get(sVariableToSumId); //wartosc zmiennej do sumowania
		
		Double dblSum = 0.0; //suma
		
		//sumowanie
		for (String value : sVariableToSumValue.split(";")) {
			// Empty segments, such as those left by doubled or trailing semicolons, are skipped. A
			// non-numeric segment throws NumberFormatException out of the setter.
			if(!value.isEmpty()){
				dblSum += Double.valueOf(value.replace(",", "."));
			}
		}
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String sVariableToSaveId = parameters[1].getId(); //id zmiennej do zapisu
		// Double.toString switches to exponent form at 10^7 and above, so a total of ten million
		// is saved as "1,0E7".
		resultMap.put(sVariableToSaveId, dblSum.toString().replace(".", ","));
		
		return resultMap;
	}


}
