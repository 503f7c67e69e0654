/*
 * Numbers the item lines of the process context. It counts the records that ClientParserTools
 * builds from the "nazwa" and "jednostka_miary" entries, makes the numbers 1 to n and writes them,
 * joined by convertToMPMList, under "nr_lini".
 */
package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Setter(description = "Ustawia numery lini zapotrzebowania")
public class UstawNrLini implements VariablesSetter
{

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();
		setLineNos(context);
		return context;
	}

	private void setLineNos(Map<String, Object> context)
	{
		List<Map<String, String>> records = ClientParserTools.convertFromMapToListOfMaps(context, "nazwa", "jednostka_miary");
		int size = records.size();
		List<String> lineNo = new ArrayList<String>();
		// Numbering starts at 1: three records give "1", "2" and "3". With no records, an empty
		// list is converted and written.
		for (int i = 0; i < size; i++)
		{
			lineNo.add(String.valueOf(i + 1));
		}
		String sLineNo = ClientParserTools.convertToMPMList(lineNo);
		// Any earlier value is replaced, so numbers are rebuilt from the current record count on
		// every call.
		context.put("nr_lini", sLineNo);
	}

}
