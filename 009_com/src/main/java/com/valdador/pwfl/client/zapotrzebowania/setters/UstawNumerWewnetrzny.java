/*
 * Builds the internal number as the symbol from "spolka_symbol", the year, the two-digit month and
 * a sequence part, separated by slashes. It stores the result under "numer_wewnetrzny". The whole
 * prefix, ending in a slash, is given to ClientSequenceGenerator as its symbol, and the generated
 * part is appended to it.
 */
package com.valdador.pwfl.client.zapotrzebowania.setters;

import com.valdador.pwfl.client.tools.ClientSequenceGenerator;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Calendar;
import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Setter ustawia numer wewnętrzny zapotrzebowania")
public class UstawNumerWewnetrzny implements VariablesSetter
{
	private Logger log = Logger.getLogger(UstawNumerWewnetrzny.class);

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters)
	{
		Map<String, Object> mProcessMap = acceptanceActivityForm.getProcessContext();
		// A missing symbol still yields a prefix, starting with the text "null".
		String symbol = (String) mProcessMap.get("spolka_symbol");
		String noBegin = symbol + "/" + getYear() + "/" + getMonth() + "/";
		ClientSequenceGenerator csg = new ClientSequenceGenerator(noBegin);
		// 3 is passed to the generator method that adds leading zeros to the sequence part.
		String noEnd = csg.generateNextNumberBySymbolWithPrevZerosString(3);
		String orderNo = noBegin + noEnd;
		log.debug("orderNo: " + orderNo);
		mProcessMap.put("numer_wewnetrzny", orderNo);
		return mProcessMap;
	}

	private String getYear()
	{
		Calendar currentDate = Calendar.getInstance();
		return String.valueOf(currentDate.get(Calendar.YEAR));
	}

	/**
	 * Example: for March, MONTH gives 2, plus one is "3", which is padded to "03"; December gives
	 * "12" and is left as it is.
	 */
	private String getMonth()
	{
		Calendar currentDate = Calendar.getInstance();
		// Calendar.MONTH is zero-based
		String month = String.valueOf(currentDate.get(Calendar.MONTH) + 1);
		if (month.length() < 2)
		{
			month = "0" + month;
		}
		return month;
	}

}
